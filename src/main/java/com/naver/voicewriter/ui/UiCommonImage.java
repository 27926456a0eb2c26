/*
 * A plain ImageView with the three standard view constructors, so layouts can inflate it; it adds
 * no behavior of its own.
 */
package com.naver.voicewriter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image or image button of the voice comment screen.
 */
public class UiCommonImage extends ImageView {
    public UiCommonImage(Context context) {
        super(context);
    }

    public UiCommonImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UiCommonImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
