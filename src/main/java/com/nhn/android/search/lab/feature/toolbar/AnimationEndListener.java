/*
 * Second stage of the toolbar edit dialog's icon animation: when the first stage ends, starts the
 * third and fourth icons, both over 200 ms with deceleration.
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;

/**
 * Once the first two icons are in place, the third slides up and the fourth fades in.
 */
class AnimationEndListener extends AnimatorListenerAdapter {
    private final ToolbarEditDialog dialog;

    AnimationEndListener(ToolbarEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The dialog may already be closed when the first stage ends; its icons are then left as
        // they are.
        if (dialog.dismissed) {
            return;
        }
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        // translationYBy is relative, so the icon moves 208 pixels up from wherever it is now.
        // setStartDelay(0) clears any delay left on the view's animator by an earlier animate()
        // call.
        dialog.thirdItem.animate().alpha(1f).translationYBy(-208.0f)
                .setDuration(200).setInterpolator(interpolator).setStartDelay(0).start();
        dialog.fourthItem.animate().alpha(1f)
                .setDuration(200).setInterpolator(interpolator).setStartDelay(0).start();
    }
}
