package com.naver.voicewriter.nspeech;

import android.os.Bundle;

/**
 * Events of one recognition run; onResult's bundle is the recognizer's final result.
 */
public interface RecognitionCallback {
    void onEndOfSpeech();

    void onError(int errorCode);

    void onPartialResult(String text);

    void onResult(Bundle bundle);
}
