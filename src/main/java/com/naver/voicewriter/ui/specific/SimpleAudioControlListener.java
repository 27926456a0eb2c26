package com.naver.voicewriter.ui.specific;

import com.naver.voicewriter.nspeech.RecognitionLanguage;

/**
 * Listener for UiAudioController: its start tap plays the recorded audio and its stop tap stops
 * it.
 */
public abstract class SimpleAudioControlListener implements Listener {
    public abstract void onClickPlayButton();

    public abstract void onClickStopButton();

    @Override
    public void onControllerStartClick() {
        onClickPlayButton();
    }

    @Override
    public void onControllerStopClick() {
        onClickStopButton();
    }

    @Override
    public void onClickLanguage(RecognitionLanguage language) {
    }
}
