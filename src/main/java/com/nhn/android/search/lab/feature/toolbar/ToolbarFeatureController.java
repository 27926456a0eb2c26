package com.nhn.android.search.lab.feature.toolbar;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Controller of the toolbar feature; the browser reads the stored on/off state itself.
 */
class ToolbarFeatureController extends FeatureBase.FeatureController {
    private final ToolbarFeature feature;

    ToolbarFeatureController(ToolbarFeature feature) {
        this.feature = feature;
    }
}
