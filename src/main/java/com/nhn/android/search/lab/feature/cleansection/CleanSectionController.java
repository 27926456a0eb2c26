package com.nhn.android.search.lab.feature.cleansection;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Controller of the clean-section feature; turning it on or off needs nothing beyond the stored
 * state that FeatureLabManager keeps.
 */
class CleanSectionController extends FeatureBase.FeatureController {
    private final CleanSectionFeature feature;

    CleanSectionController(CleanSectionFeature feature) {
        this.feature = feature;
    }
}
