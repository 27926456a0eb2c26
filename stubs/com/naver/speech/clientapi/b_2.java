// Stand-in for the speech recognition SDK (a device microphone plus a cloud recognizer, not served
// here): the listener that a SpeechRecognizer reports to. The callback names are this stand-in's
// own; the SDK ships them under one-letter names.
package com.naver.speech.clientapi;

import android.os.Bundle;

public interface b_2 {
    /**
     * Key of the candidate texts in onResult's bundle.
     */
    String RESULTS_KEY = "results";

    /**
     * The recognizer is recording and listening.
     */
    void onReady();

    /**
     * Text recognized so far.
     */
    void onPartialResult(String partialResult);

    /**
     * The end of speech was detected (or stop was asked for).
     */
    void onEndPointDetected();

    /**
     * Final result: RESULTS_KEY holds the candidate texts (ArrayList of String), best first.
     */
    void onResult(Bundle results);

    /**
     * Recognition failed with one of SpeechRecognizer's ERROR_ codes.
     */
    void onError(int errorCode);

    /**
     * The recognizer stopped and holds no audio resources.
     */
    void onInactive();
}
