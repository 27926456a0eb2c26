// Stand-in for the speech recognition SDK (a device microphone plus a cloud recognizer, not served
// here). No recognizer is available: every start ends at once with ERROR_NO_RECOGNIZER through
// the listener, and the recognizer is never running. The SDK's one-letter method names are kept,
// read as: a(b_2) set listener, a() initialize, a(SpeechConfig) start, b() release, c() stop now,
// d() stop, e() is running.
package com.naver.speech.clientapi;

import android.content.Context;

public class SpeechRecognizer {
    /**
     * No recognition engine or service can be reached.
     */
    public static final int ERROR_NO_RECOGNIZER = 1;

    private b_2 listener;

    public SpeechRecognizer(Context context, String clientId) throws SpeechRecognitionException {
        if (context == null) {
            throw new SpeechRecognitionException("no context");
        }
    }

    /**
     * Sets the listener; null clears it.
     */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Initializes the recognizer; without one there is nothing to prepare.
     */
    public void a() {
    }

    /**
     * Starts a recognition run. Without a recognizer the listener is told ERROR_NO_RECOGNIZER and
     * then that the recognizer is inactive.
     */
    public void a(SpeechConfig config) throws SpeechRecognitionException {
        if (config == null) {
            throw new SpeechRecognitionException("no config");
        }
        b_2 current = listener;
        if (current != null) {
            current.onError(ERROR_NO_RECOGNIZER);
            current.onInactive();
        }
    }

    /**
     * Releases the recognizer.
     */
    public void b() {
        listener = null;
    }

    /**
     * Stops at once; true when a run was stopped.
     */
    public boolean c() {
        return false;
    }

    /**
     * Stops listening and lets the current run finish.
     */
    public void d() {
    }

    /**
     * True while a run is in progress.
     */
    public boolean e() {
        return false;
    }
}
