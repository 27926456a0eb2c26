package com.nhn.android.search.lab.feature.cleansection;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Reports the clean option chosen on the setting page as "option:sub", e.g. "2:0".
 */
class CleanSectionReporter extends FeatureBase.FeatureReporter {
    private final CleanSectionFeature feature;

    CleanSectionReporter(CleanSectionFeature feature) {
        this.feature = feature;
    }

    @Override
    public String getKey() {
        return feature.getKey();
    }

    @Override
    protected String getShortString() {
        return CleanSettingHandler.getOption() + ":" + CleanSettingHandler.getSubOption();
    }
}
