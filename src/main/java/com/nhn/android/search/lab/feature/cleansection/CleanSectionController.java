package com.nhn.android.search.lab.feature.cleansection;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.preference.AppPreferences;

/**
 * Controller of the clean-section feature: the home's menu bridge cleans sections only while the
 * flag it reads is set.
 */
class CleanSectionController extends FeatureBase.FeatureController {
    private final CleanSectionFeature feature;

    CleanSectionController(CleanSectionFeature feature) {
        this.feature = feature;
    }

    @Override
    public void setEnabled(boolean isEnable) {
        AppPreferences.getInstance().putBoolean("keyLabCleanSectionOn", isEnable);
    }
}
