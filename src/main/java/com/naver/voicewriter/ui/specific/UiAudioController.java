/*
 * Drives a record button that flips between a stopped state and a recording state. showRecording
 * and showStopped each hide all three layers first, then show the ones their state needs, play the
 * icon, play button and background animations, and attach the click handler that asks the Listener
 * to start or stop. A shared animating flag is set when a transition begins and cleared when a
 * fade ends, and both click handlers ignore taps while it is set, so a tap mid-transition does
 * nothing. The countdown ring runs from 0 to 100 while recording and is hidden when stopped.
 */
package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.naver.voicewriter.AppResources.AnimResources;
import com.naver.voicewriter.AppResources.IdResources;
import com.naver.voicewriter.AppResources.LayoutResources;

public class UiAudioController extends FrameLayout {

    private UiCountdownRing countdownRing;
    /**
     * True between showRecording and the next showStopped.
     */
    private boolean active;
    private View stoppingView;
    private View playingView;
    private UiPlayButtonView playButton;
    private View iconView;
    /**
     * Set by every transition and cleared only by a fade's end callback; the click handlers read
     * it to ignore taps while animating.
     */
    private boolean animating;
    private Listener listener;

    public UiAudioController(Context context) {
        super(context);
        initViews(context);
    }

    public UiAudioController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiAudioController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutResources.ui_audio_controller, this, true);

        playingView = findViewById(IdResources.controller_playing);
        stoppingView = findViewById(IdResources.controller_stopping);
        countdownRing = (UiCountdownRing) findViewById(IdResources.controller_countdown);
        playButton = (UiPlayButtonView) findViewById(IdResources.play_button_view);
        iconView = findViewById(IdResources.controller_icon);
    }

    /**
     * Plays animResId on animatedView and, once it ends, hides nextView and clears the flag; the
     * flag is also set right after startAnimation, so a tap before the start callback is already
     * blocked.
     */
    private void animateTransition(final View animatedView, final View nextView, int animResId) {
        Animation mediaFade = AnimationUtils.loadAnimation(getContext(), animResId);
        mediaFade.setInterpolator(new LinearOutSlowInInterpolator());
        mediaFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With no nextView the end callback leaves both visibility and the flag alone, so
                // in showRecording only the stoppingView fade clears animating.
                if (nextView == null) {
                    return;
                }
                ViewVisibility.hide(nextView);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animatedView.startAnimation(mediaFade);
        animating = true;
    }

    /**
     * Each state starts from everything hidden, so the show methods only need to show what their
     * state uses.
     */
    private void resetViews() {
        ViewVisibility.hide(playingView);
        ViewVisibility.hide(stoppingView);
        ViewVisibility.hide(countdownRing);
    }

    public void stopCountdown() {
        countdownRing.stop();
    }

    public void startCountdown(int startPercent, int targetPercent) {
        // The ring is kept from taking clicks and focus so it does not swallow taps aimed at the
        // controls.
        countdownRing.setClickable(false);
        countdownRing.setFocusable(false);
        countdownRing.start(startPercent, targetPercent);
    }

    public void showStopped(boolean animated) {
        active = false;

        resetViews();

        ViewVisibility.show(stoppingView);

        if (animated) {
            // Shown again after resetViews so its fade-out is visible; the fade's end callback
            // hides it.
            ViewVisibility.show(playingView);

            Animation playToStop = AnimationUtils.loadAnimation(getContext(), AnimResources.anim_out_to_in);
            playToStop.setInterpolator(new LinearOutSlowInInterpolator());
            playButton.startAnimation(playToStop);

            Animation iconToPlay = AnimationUtils.loadAnimation(getContext(), AnimResources.anim_in_to_out);
            iconToPlay.setInterpolator(new LinearOutSlowInInterpolator());
            iconView.startAnimation(iconToPlay);

            Animation mediaFade = AnimationUtils.loadAnimation(getContext(), AnimResources.alpha_bg_out);
            mediaFade.setInterpolator(new LinearOutSlowInInterpolator());
            mediaFade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewVisibility.hide(playingView);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            playingView.startAnimation(mediaFade);
            animating = true;

            // No listener on this one, so the flag is cleared by the playing view's fade alone.
            Animation stopMediaFade = AnimationUtils.loadAnimation(getContext(), AnimResources.alpha_bg_in);
            stoppingView.startAnimation(stopMediaFade);
        }
        // Replaces any handler from an earlier call, so repeated showStopped calls never stack
        // listeners.
        stoppingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animating) {
                    return;
                }
                if (listener == null) {
                    return;
                }
                listener.onControllerStartClick();
            }
        });
        // The ring is run from 100 to 100 and then hidden, so it does not show while stopped.
        startCountdown(100, 100);
        ViewVisibility.hide(countdownRing);
    }

    public void showRecording() {
        active = true;
        resetViews();
        // Both layers are shown so the stopping view can fade out over the playing view before its
        // animation end hides it.
        ViewVisibility.show(playingView);
        ViewVisibility.show(stoppingView);

        animateTransition(iconView, null, AnimResources.anim_out_to_in);
        animateTransition(playButton, null, AnimResources.anim_in_to_out);
        animateTransition(stoppingView, stoppingView, AnimResources.alpha_bg_out);

        // Stop clicks go through the playing view, the layer left visible while recording.
        playingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animating) {
                    return;
                }
                if (listener == null) {
                    return;
                }
                listener.onControllerStopClick();
            }
        });

        ViewVisibility.show(countdownRing);
        // A full run from 0 to 100 on the ring for the recording.
        startCountdown(0, 100);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
