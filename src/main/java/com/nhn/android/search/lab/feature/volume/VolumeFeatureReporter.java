/*
 * Reports the volume key feature under the feature's own key, together with a short summary of its
 * current settings.
 */
package com.nhn.android.search.lab.feature.volume;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Reports the short and long press choices, e.g. "스크롤/맨 위/아래로".
 */
class VolumeFeatureReporter extends FeatureBase.FeatureReporter {
    private final VolumeFeature feature;

    VolumeFeatureReporter(VolumeFeature feature) {
        this.feature = feature;
    }

    @Override
    public String getKey() {
        return feature.getKey();
    }

    @Override
    protected String getShortString() {
        // Joins the short strings of the short-press and long-press settings with a slash, short
        // press first.
        return VolumeKeySettingManager.getShortSetting().shortString + "/"
                + VolumeKeySettingManager.getLongSetting().shortString;
    }
}
