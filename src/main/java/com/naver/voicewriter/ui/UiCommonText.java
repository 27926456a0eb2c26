/*
 * A plain TextView with the three standard view constructors, so layouts can inflate it; the
 * status and guide lines use it.
 */
package com.naver.voicewriter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the voice comment screen.
 */
public class UiCommonText extends TextView {
    public UiCommonText(Context context) {
        super(context);
    }

    public UiCommonText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UiCommonText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
