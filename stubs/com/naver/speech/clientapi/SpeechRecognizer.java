// Stand-in for the speech recognition SDK (a device microphone plus a cloud recognizer, not served
// here). It hands back, as recognized, the words a run gives it in the system property
// "speech.words" (what the user would say); given none, it reports ERROR_NO_RECOGNIZER. Its
// callbacks reach the listener on the main thread after start returns. The SDK's one-letter
// method names are kept, read as: a(b_2) set listener, a() initialize, a(SpeechConfig) start,
// b() release, c() stop now, d() stop, e() is running.
package com.naver.speech.clientapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class SpeechRecognizer {
    /**
     * No recognition engine or service can be reached.
     */
    public static final int ERROR_NO_RECOGNIZER = 1;

    /**
     * The system property that holds the words a run speaks into the microphone.
     */
    public static final String WORDS_PROPERTY = "speech.words";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private b_2 listener;
    private boolean running;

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
     * Initializes the recognizer; there is nothing to prepare.
     */
    public void a() {
    }

    /**
     * Starts a recognition run: the listener hears ready, the words as a partial result, the end
     * of speech, the words as the result, and inactive; without words, ERROR_NO_RECOGNIZER and
     * inactive.
     */
    public void a(SpeechConfig config) throws SpeechRecognitionException {
        if (config == null) {
            throw new SpeechRecognitionException("no config");
        }
        final String words = System.getProperty(WORDS_PROPERTY);
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                b_2 current = listener;
                if (!running || current == null) {
                    return;
                }
                running = false;
                if (words == null || words.isEmpty()) {
                    current.onError(ERROR_NO_RECOGNIZER);
                } else {
                    current.onReady();
                    current.onPartialResult(words);
                    current.onEndPointDetected();
                    ArrayList<String> texts = new ArrayList<String>();
                    texts.add(words);
                    Bundle results = new Bundle();
                    results.putStringArrayList(b_2.RESULTS_KEY, texts);
                    current.onResult(results);
                }
                current.onInactive();
            }
        });
    }

    /**
     * Releases the recognizer.
     */
    public void b() {
        running = false;
        listener = null;
    }

    /**
     * Stops at once; true when a run was stopped.
     */
    public boolean c() {
        boolean stopped = running;
        running = false;
        return stopped;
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
        return running;
    }
}
