/*
 * Shows the recording status area: a status line, an elapsed-time label in minutes and seconds,
 * and a slide-up animation of the whole block. startTimer only applies the configured text color
 * to the time label; callers push the time through setTime.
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
import com.naver.voicewriter.common.AppConfig;
import com.naver.voicewriter.ui.UiCommonText;

public class UiRecordingText extends RelativeLayout {
    private RelativeLayout recordingView;
    private UiCommonText statusText;
    private UiCommonText timeText;

    public UiRecordingText(Context context) {
        super(context);
        initViews(context);
    }

    public UiRecordingText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiRecordingText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutResources.ui_recording_text, this, true);

        recordingView = (RelativeLayout) findViewById(IdResources.recording_view);
        statusText = (UiCommonText) findViewById(IdResources.recording_text_status);
        timeText = (UiCommonText) findViewById(IdResources.recording_text_time);
    }

    public void startTimer() {
        AppConfig.getInstance().applyTextColor(timeText);
    }

    public void setStatus(int stringResId) {
        statusText.setText(stringResId);
    }

    public void setStatus(CharSequence text) {
        statusText.setText(text);
    }

    /**
     * The status text now shown.
     */
    public String getStatus() {
        // toString drops any spans, so a styled status comes back as plain text.
        return statusText.getText().toString();
    }

    public void animateTextUp() {
        Animation textUp = AnimationUtils.loadAnimation(getContext(), AnimResources.trans_text_up);
        textUp.setInterpolator(new FastOutSlowInInterpolator());
        // Animates the inner recording view, not this layout itself.
        recordingView.startAnimation(textUp);
    }

    /**
     * Minutes are elapsedSeconds / 60 and seconds the remainder, each padded to two digits when
     * below 10, e.g. 75 gives "01:15" and 605 gives "10:05"; minutes are not capped, so 6000 gives
     * "100:00".
     */
    public void setTime(int elapsedSeconds) {
        StringBuffer sb = new StringBuffer();
        if (elapsedSeconds / 60 < 10) {
            sb.append("0");
        }
        sb.append(elapsedSeconds / 60);
        sb.append(":");
        if (elapsedSeconds % 60 < 10) {
            sb.append("0");
        }
        sb.append(elapsedSeconds % 60);
        timeText.setText(sb.toString());
    }
}
