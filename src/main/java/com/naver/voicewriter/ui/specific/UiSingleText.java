/*
 * Inflates a layout with one status line. Callers can set its text from a string resource or a
 * plain string, set its color from a color resource, and slide it up. Every constructor runs
 * initViews, which must find the status view, since each method uses it.
 */
package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.naver.voicewriter.AppResources.AnimResources;
import com.naver.voicewriter.AppResources.IdResources;
import com.naver.voicewriter.AppResources.LayoutResources;
import com.naver.voicewriter.ui.UiCommonText;

/**
 * One status line at the top of the voice comment screen.
 */
public class UiSingleText extends RelativeLayout {
    private UiCommonText statusText;

    public UiSingleText(Context context) {
        super(context);
        initViews(context);
    }

    public UiSingleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiSingleText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutResources.ui_single_text, this, true);
        // The cast needs the layout's view with this id to be a UiCommonText.
        statusText = (UiCommonText) findViewById(IdResources.single_text_status);
    }

    /**
     * colorResId is a color resource, not a color value.
     */
    public void setTextColor(int colorResId) {
        // getColor turns the resource into an ARGB value; a raw color passed here would be looked
        // up as a resource id.
        statusText.setTextColor(getResources().getColor(colorResId));
    }

    public void setStatus(int stringResId) {
        statusText.setText(stringResId);
    }

    public void setStatus(String text) {
        statusText.setText(text);
    }

    /**
     * Only the status line moves, and the animation is loaded anew, so a repeat call restarts it.
     */
    public void animateTextUp() {
        Animation textUp = AnimationUtils.loadAnimation(getContext(), AnimResources.trans_text_up);
        textUp.setInterpolator(new FastOutSlowInInterpolator());
        statusText.startAnimation(textUp);
    }
}
