package com.naver.voicewriter.ui.specific;

import com.naver.voicewriter.nspeech.RecognitionLanguage;

/**
 * Taps on the voice comment controls: the audio controller's start and stop, and a row of the
 * language list.
 */
public interface Listener {
    void onControllerStartClick();

    void onControllerStopClick();

    void onClickLanguage(RecognitionLanguage language);
}
