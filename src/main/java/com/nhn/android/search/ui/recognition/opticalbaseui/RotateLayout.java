package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame whose content is turned by the given degree, so a message stays upright when the device
 * is held sideways.
 */
public class RotateLayout extends FrameLayout {

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateDegree(int degree) {
        setRotation(degree);
    }
}
