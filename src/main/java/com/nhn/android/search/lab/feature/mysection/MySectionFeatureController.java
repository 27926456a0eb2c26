package com.nhn.android.search.lab.feature.mysection;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.search.lab.WebTurnOnListener;
import com.nhn.android.search.lab.feature.FeatureBase;

/**
 * Switches the my-section feature. Turned on from a screen, it also loads the menus again so that
 * the sections and the feature's configuration are current.
 */
class MySectionFeatureController extends FeatureBase.FeatureController {
    private final MySectionLabFeature feature;

    MySectionFeatureController(MySectionLabFeature feature) {
        this.feature = feature;
    }

    @Override
    public boolean turnOn(Context context, WebTurnOnListener listener) {
        boolean result = super.turnOn(context, listener);
        if (context instanceof Activity) {
            feature.fetchConfigurations(context, null);
        }
        return result;
    }

    @Override
    public void setEnabled(boolean isEnable) {
        if (isEnable) {
            MySectionManager.getInstance().enable();
        } else {
            MySectionManager.getInstance().disable();
        }
    }
}
