package com.nhn.android.search.lab.feature.captureeditor;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Controller of the capture feature; turning it on or off needs nothing beyond the stored state
 * that FeatureLabManager keeps.
 */
class CaptureCallback extends FeatureBase.FeatureController {
    private final CaptureFeature feature;

    CaptureCallback(CaptureFeature feature) {
        this.feature = feature;
    }
}
