package com.nhn.android.search.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box that animates between its states unless smooth is turned off, for state changes that
 * the user did not make by tapping.
 */
public class AnimatedCheckBox extends CheckBox {

    private boolean smooth = true;

    public AnimatedCheckBox(Context context) {
        super(context);
    }

    public AnimatedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (!smooth) {
            jumpDrawablesToCurrentState();
        }
    }
}
