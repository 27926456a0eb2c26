package com.naver.voicewriter.ui.specific;

/**
 * MicListener that ignores every tap; override the ones you need.
 */
public class SimpleMicListener implements MicListener {
    @Override
    public void onTouchReady() {
    }

    @Override
    public void onTouchRecording() {
    }

    @Override
    public void onTouchOuter() {
    }
}
