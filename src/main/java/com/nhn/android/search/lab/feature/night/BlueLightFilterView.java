/*
 * A full-screen layout holding one child painted with the current filter's color, taken from
 * BlueLightFilterManager's prefs. The child starts transparent, fades to full opacity over 1000 ms
 * each time the view is attached, and is reset to transparent on detach. The tint strength
 * therefore comes from the color's own alpha.
 */
package com.nhn.android.search.lab.feature.night;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

public class BlueLightFilterView extends RelativeLayout {
    View overlay = null;

    public BlueLightFilterView(Context context) {
        super(context);

        initOverlay();
    }

    private void initOverlay() {
        overlay = new View(getContext());
        updateColor();
        overlay.setAlpha(0);

        addView(overlay);
    }

    /**
     * applyFilter calls this through refreshColor on every show, so a saved filter change appears
     * without re-adding the view.
     */
    private void updateColor() {
        if (overlay != null) {
            BlueLightFilter mFilter = BlueLightFilterManager.getInstance().getPrefs().getFilter();
            overlay.setBackgroundColor(mFilter.getColor());
        }
    }

    public void refreshColor() {
        updateColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (overlay != null) {
            overlay.animate()
                    .alpha(1f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(1000)
                    .start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (overlay != null) {
            overlay.setAlpha(0f);
        }
    }
}
