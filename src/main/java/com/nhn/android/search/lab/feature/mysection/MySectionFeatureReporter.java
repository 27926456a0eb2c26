/*
 * Reports under the feature's key, read from the MySectionLabFeature on each call rather than
 * copied, so it follows that feature's getKey.
 */
package com.nhn.android.search.lab.feature.mysection;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Reports the my-section feature under its key.
 */
class MySectionFeatureReporter extends FeatureBase.FeatureReporter {
    private final MySectionLabFeature feature;

    MySectionFeatureReporter(MySectionLabFeature feature) {
        this.feature = feature;
    }

    @Override
    public String getKey() {
        return feature.getKey();
    }
}
