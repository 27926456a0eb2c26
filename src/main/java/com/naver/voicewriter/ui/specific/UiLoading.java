/*
 * Inflates the loading layout into this frame, and start fades the whole frame in; the class keeps
 * no state of its own.
 */
package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.naver.voicewriter.AppResources.AnimResources;
import com.naver.voicewriter.AppResources.LayoutResources;

/**
 * Progress shown while a voice comment is being registered.
 */
public class UiLoading extends FrameLayout {
    public UiLoading(Context context) {
        super(context);
        initViews(context);
    }

    public UiLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this frame, so the layout's views become its children and are animated with
        // it.
        inflater.inflate(LayoutResources.ui_loading, this, true);
    }

    /**
     * Fades the progress in.
     */
    public void start() {
        // The fade runs on the frame and so covers all its children. Visibility is not changed
        // here, so the caller must show the view for the fade to be seen.
        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), AnimResources.alpha_bg_in);
        startAnimation(fadeIn);
    }
}
