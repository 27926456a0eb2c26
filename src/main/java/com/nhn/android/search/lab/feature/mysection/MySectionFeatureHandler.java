/*
 * Builds the intent for the section setting screen. Neither the detail info nor the activity's
 * state plays a part, so every call gives an equivalent intent.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Opens the screen where a section is added.
 */
class MySectionFeatureHandler extends FeatureBase.FeatureHandler {
    private final MySectionLabFeature feature;

    MySectionFeatureHandler(MySectionLabFeature feature) {
        this.feature = feature;
    }

    @Override
    public Intent createIntent(Activity activity, String detailInfo) {
        return new Intent(activity, MySectionSettingActivity.class);
    }
}
