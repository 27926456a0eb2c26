/*
 * Scales the target view from normal size to 115% and back, endlessly, taking 500 ms for each
 * direction. This is done by an ObjectAnimator that exists only while the view is pulsing, so
 * isRunning reports whether that animator exists. stopEffect cancels the animator and resets the
 * scale.
 */
package com.nhn.android.search.ui.recognition;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Listening effect of the recognition screens: the mic button pulses until the effect is
 * stopped.
 */
public class MicPulseEffect {
    private final View target;
    private ObjectAnimator animator;

    MicPulseEffect(View target) {
        this.target = target;
    }

    void start() {
        // A second start while the view is pulsing is ignored, so two animators never drive the
        // scale at once.
        if (animator != null) {
            return;
        }
        animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.15f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.15f));
        animator.setDuration(500);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    boolean isRunning() {
        return animator != null;
    }

    public void stopEffect() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The scale is reset even when nothing was running, because cancel leaves the view at
        // whatever scale it had reached.
        target.setScaleX(1.0f);
        target.setScaleY(1.0f);
    }
}
