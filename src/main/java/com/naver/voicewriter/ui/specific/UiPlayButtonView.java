package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The play mark of UiAudioController, swapped with its icon while recording.
 */
public class UiPlayButtonView extends ImageView {
    public UiPlayButtonView(Context context) {
        super(context);
    }

    public UiPlayButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UiPlayButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
