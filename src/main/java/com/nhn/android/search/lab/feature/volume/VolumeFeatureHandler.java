/*
 * Builds the intent that opens the volume key setting screen when the feature is chosen in the
 * lab.
 */
package com.nhn.android.search.lab.feature.volume;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Opens the volume key setting screen.
 */
class VolumeFeatureHandler extends FeatureBase.FeatureHandler {
    private final VolumeFeature feature;

    VolumeFeatureHandler(VolumeFeature feature) {
        this.feature = feature;
    }

    @Override
    public Intent createIntent(Activity activity, String detailInfo) {
        // Carries no extras; detailInfo is ignored.
        return new Intent(activity, VolumeKeySettingActivity.class);
    }
}
