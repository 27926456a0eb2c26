/*
 * Overlay that plays tap effects only while the EFFECT lab feature is on; the full-size like
 * effects are not gated here.
 */
package com.nhn.android.search.lab.feature.effect;

import android.content.Context;

import com.nhn.android.search.lab.FeatureLabManager;

public class FeatureGatedEffectOverlayView extends EffectOverlayView {

    public FeatureGatedEffectOverlayView(Context context) {
        super(context);

        initViews(context);
    }

    @Override
    public void playAt(float x, float y) {
        // The feature is checked on each tap, so turning it on or off takes effect without
        // rebuilding the view.
        if (FeatureLabManager.getInstance().isTurnedOn("EFFECT")) {
            super.playAt(x, y);
        }
    }
}
