/*
 * Inflates the mic layout and keeps four faces. showOnly leaves at most one of them visible,
 * except in showRecording, which shows the ring (processView) and the recording face together.
 * Taps on the ready face, the recording face and the ring go to the MicListener when one is set;
 * taps before setListener are dropped. The mic starts with every face hidden, and showProcessing
 * reuses the preparing face.
 */
package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.naver.voicewriter.AppResources.IdResources;
import com.naver.voicewriter.AppResources.LayoutResources;

/**
 * The mic button of the voice comment screen. Each state shows one face of it: preparing, ready,
 * recording (with the ring around it) and processing. Taps go to the MicListener.
 */
public class UiMic extends FrameLayout {
    private View preparingView;
    private View readyView;
    private View recordingView;
    private View processView;
    /**
     * Null until setListener. Each click handler checks it, so setting null silences taps.
     */
    private MicListener listener;

    public UiMic(Context context) {
        super(context);
        initViews(context);
    }

    public UiMic(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiMic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutResources.ui_mic, this, true);

        preparingView = findViewById(IdResources.bg_mic_redy_pre_mic);
        readyView = findViewById(IdResources.bg_mic_ready);
        recordingView = findViewById(IdResources.bg_mic_recording);
        processView = findViewById(IdResources.mic_recording_process);

        // The handlers are bound once here and read listener at tap time, so a later setListener
        // takes effect without rebinding.
        readyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTouchReady();
                }
            }
        });
        recordingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTouchRecording();
                }
            }
        });
        // processView is the ring shown while recording, so a tap on it is reported as an outer
        // touch.
        processView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTouchOuter();
                }
            }
        });
        showFinished();
    }

    public void setListener(MicListener listener) {
        this.listener = listener;
    }

    /**
     * Hides all four faces first so no earlier face stays visible; null leaves every face hidden.
     */
    private void showOnly(View view) {
        ViewVisibility.hide(preparingView);
        ViewVisibility.hide(readyView);
        ViewVisibility.hide(recordingView);
        ViewVisibility.hide(processView);
        if (view != null) {
            ViewVisibility.show(view);
        }
    }

    public void showPreparing() {
        showOnly(preparingView);
    }

    public void showReady() {
        showOnly(readyView);
    }

    /**
     * The recording face with the ring around it; a tap on the ring is an outer touch.
     */
    public void showRecording() {
        // showOnly leaves only the ring visible, then the recording face is shown as well, the one
        // state with two faces visible.
        showOnly(processView);
        ViewVisibility.show(recordingView);
    }

    public void showProcessing() {
        showOnly(preparingView);
    }

    /**
     * Hides every face.
     */
    public void showFinished() {
        showOnly(null);
    }
}
