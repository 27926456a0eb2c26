/*
 * start() shows the view fully opaque and fades it out after a delay. A touch hides it at once.
 * The running flag decides which listener callback, if any, fires, so each start reports at most
 * one of end or dismissal.
 */
package com.nhn.android.search.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nhn.android.search.R;

/**
 * Full-screen splash over the main screen at a launcher start. start() shows it and fades it out;
 * a touch dismisses it at once. The listener hears the start, the end of the fade, or the dismissal.
 */
public class SplashView extends FrameLayout {
    /**
     * Visible for 1 s, then a 0.5 s fade, so onSplashEnd comes about 1.5 s after start.
     */
    private static final long SHOW_MS = 1000;
    private static final long FADE_MS = 500;

    private SplashListener listener;
    /**
     * Set by start and cleared by finish; the fade's end callback and touches act only while it is
     * true.
     */
    private boolean running;

    public interface SplashListener {
        void onSplashStart();

        void onSplashEnd();

        void onSplashDismissed();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText(R.string.app_name);
        title.setTextColor(Color.BLACK);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnSplashListener(SplashListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        // Resets opacity, since a dismissal can leave it partway through the fade.
        setAlpha(1f);
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onSplashStart();
        }
        // The listener is set again on every start, so each run has its own end callback.
        animate().alpha(0f).setStartDelay(SHOW_MS).setDuration(FADE_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the fade ends after a touch already dismissed the splash, nothing is reported
                // twice.
                if (running) {
                    finish();
                    if (listener != null) {
                        listener.onSplashEnd();
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed once the splash has ended.
        if (!running) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // finish clears running before cancel, so an end callback that cancel may trigger sees
            // false and does not also report onSplashEnd.
            finish();
            animate().cancel();
            if (listener != null) {
                listener.onSplashDismissed();
            }
        }
        // Every touch is consumed while running, so the screen beneath gets none.
        return true;
    }

    private void finish() {
        running = false;
        // GONE takes the splash out of layout and touch handling.
        setVisibility(GONE);
    }
}
