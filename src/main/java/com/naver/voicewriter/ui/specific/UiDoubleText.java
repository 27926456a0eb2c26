/*
 * Inflates a layout holding a status line and a guide line, and offers setters and two display
 * modes for them. Every constructor calls initViews first, because each other method uses the
 * views it finds. showGuide hides the status line, while showStatusAndGuide shows both and slides
 * the block that holds them up.
 */
package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.naver.voicewriter.AppResources.AnimResources;
import com.naver.voicewriter.AppResources.IdResources;
import com.naver.voicewriter.AppResources.LayoutResources;
import com.naver.voicewriter.ui.UiCommonText;

/**
 * Two lines at the top of the voice comment screen: a status and a guide below it.
 */
public class UiDoubleText extends RelativeLayout {
    /**
     * Holds both lines, so the slide-up animation runs on it and moves them together.
     */
    private View textView;
    private UiCommonText statusText;
    private UiCommonText guideText;

    public UiDoubleText(Context context) {
        super(context);
        initViews(context);
    }

    public UiDoubleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiDoubleText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views its children, so the findViewById
        // calls below find them; an id missing from the layout would leave its field null.
        inflater.inflate(LayoutResources.ui_double_text, this, true);
        textView = findViewById(IdResources.double_text_view);
        statusText = (UiCommonText) findViewById(IdResources.double_text_status);
        guideText = (UiCommonText) findViewById(IdResources.double_text_guide);
    }

    /**
     * Empties both lines but leaves their visibility as it is.
     */
    public void clear() {
        statusText.setText("");
        guideText.setText("");
    }

    public void setStatus(int stringResId) {
        statusText.setText(stringResId);
    }

    public void setGuide(int stringResId) {
        guideText.setText(stringResId);
    }

    /**
     * Shows the guide line alone.
     */
    public void showGuide() {
        ViewVisibility.hide(statusText);
        ViewVisibility.show(guideText);
    }

    /**
     * Shows both lines, moving them up into place.
     */
    public void showStatusAndGuide() {
        ViewVisibility.show(statusText);
        ViewVisibility.show(guideText);
        // The animation is loaded anew on each call, so calling again restarts it from the
        // beginning.
        Animation textUp = AnimationUtils.loadAnimation(getContext(), AnimResources.trans_text_up);
        textUp.setInterpolator(new FastOutSlowInInterpolator());
        textView.startAnimation(textUp);
    }
}
