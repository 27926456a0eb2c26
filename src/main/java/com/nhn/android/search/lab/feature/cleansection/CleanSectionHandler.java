/*
 * Builds the intent that opens the clean-section setting activity.
 */
package com.nhn.android.search.lab.feature.cleansection;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Opens the clean-section setting page.
 */
class CleanSectionHandler extends FeatureBase.FeatureHandler {
    private final CleanSectionFeature feature;

    CleanSectionHandler(CleanSectionFeature feature) {
        this.feature = feature;
    }

    @Override
    public Intent createIntent(Activity activity, String detailInfo) {
        // Returns a new intent on each call, with no extras.
        return new Intent(activity, NaverLabCleanSettingActivity.class);
    }
}
