package com.naver.voicewriter.ui.specific;

import android.view.View;

/**
 * Shows and hides the views of the voice comment screen.
 */
public final class ViewVisibility {
    private ViewVisibility() {
    }

    /**
     * GONE, so a hidden view takes no space.
     */
    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the view and makes taps on it reach listener, replacing any earlier listener.
     */
    public static void showClickable(View view, View.OnClickListener listener) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
    }
}
