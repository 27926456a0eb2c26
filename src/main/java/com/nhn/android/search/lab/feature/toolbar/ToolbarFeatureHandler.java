/*
 * Builds the intent with which the lab opens the toolbar feature's editor screen.
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Opens the toolbar editor as launched from the lab ("from"="lab").
 */
class ToolbarFeatureHandler extends FeatureBase.FeatureHandler {
    private final ToolbarFeature feature;

    ToolbarFeatureHandler(ToolbarFeature feature) {
        this.feature = feature;
    }

    @Override
    public Intent createIntent(Activity activity, String detailInfo) {
        Intent intent = new Intent(activity, ToolbarEditActivity.class);
        // The detailInfo argument is ignored; the only extra marks the launch source, which the
        // ConfirmClickListener launch lacks.
        intent.putExtra("from", "lab");
        return intent;
    }
}
