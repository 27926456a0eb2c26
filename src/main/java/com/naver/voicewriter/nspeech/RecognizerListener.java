/*
 * Adapts the recognizer's listener to RecognitionCallback: partial results, end-point detection,
 * the final result and errors are passed on unchanged, while ready and inactive are only logged
 * with the run's tag.
 */
package com.naver.voicewriter.nspeech;

import android.os.Bundle;

import com.naver.speech.clientapi.b_2;
import com.nhn.android.login.logger.Logger;

/**
 * Hands the recognizer's events on to a RecognitionCallback. tag names the run in the log.
 */
public class RecognizerListener implements b_2 {
    private static final String TAG = RecognizerListener.class.getSimpleName();
    private final RecognitionCallback callback;
    private final String tag;

    /**
     * callback is used without a null check, so it must be non-null; tag only labels log lines.
     */
    public RecognizerListener(RecognitionCallback callback, String tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onReady() {
        Logger.info(TAG, "ready : " + tag);
    }

    @Override
    public void onPartialResult(String partialResult) {
        callback.onPartialResult(partialResult);
    }

    /**
     * End-point detection is reported as the end of speech.
     */
    @Override
    public void onEndPointDetected() {
        callback.onEndOfSpeech();
    }

    @Override
    public void onResult(Bundle results) {
        callback.onResult(results);
    }

    @Override
    public void onError(int errorCode) {
        callback.onError(errorCode);
    }

    @Override
    public void onInactive() {
        Logger.info(TAG, "inactive : " + tag);
    }
}
