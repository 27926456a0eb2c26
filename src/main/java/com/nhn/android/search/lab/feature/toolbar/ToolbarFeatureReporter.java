/*
 * Gives the lab's reporting the toolbar feature's key by asking the feature itself, so both always
 * agree.
 */
package com.nhn.android.search.lab.feature.toolbar;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Reports the toolbar feature under its key.
 */
class ToolbarFeatureReporter extends FeatureBase.FeatureReporter {
    private final ToolbarFeature feature;

    ToolbarFeatureReporter(ToolbarFeature feature) {
        this.feature = feature;
    }

    @Override
    public String getKey() {
        return feature.getKey();
    }
}
