package com.naver.voicewriter.ui.specific;

/**
 * Taps on UiMic: on the ready mic, on the recording mic, and on the ring around it.
 */
public interface MicListener {
    void onTouchReady();

    void onTouchRecording();

    void onTouchOuter();
}
