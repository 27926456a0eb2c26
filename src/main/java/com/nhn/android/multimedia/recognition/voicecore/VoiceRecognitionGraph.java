/*
 * Wraps a speech recognizer. init builds it for a service code, registers a callback and builds
 * the recognition config. start hands that config to the recognizer, and stop calls b() on it and
 * drops it. Results and errors arrive through the callback and go to whichever RecognitionListener
 * is set at that moment. The other callbacks do nothing. init must come before start, since start
 * uses both the recognizer and the config that init creates.
 */
package com.nhn.android.multimedia.recognition.voicecore;

import android.os.Bundle;

import com.naver.speech.clientapi.SpeechConfig;
import com.naver.speech.clientapi.SpeechRecognitionException;
import com.naver.speech.clientapi.SpeechRecognizer;
import com.naver.speech.clientapi.b_2;
import com.nhn.android.search.SearchApplication;

import java.util.ArrayList;

/**
 * The voice recognizer: records from the microphone and has the speech recognizer turn the speech
 * into texts. The recognized texts (best first) or the recognizer's error code reach the listener.
 */
public class VoiceRecognitionGraph {

    public enum RecognitionType {
        RICHSEARCH, VOICESEARCH, SPEECH2TEXT_KOR, SPEECH2TEXT_JPN
    }

    public interface RecognitionListener {
        void onResult(ArrayList<String> results);

        void onError(int errorCode);
    }

    /** Receives the microphone's level while recording. */
    public interface SpectrumListener {
        void onSpectrum(int level);
    }

    private RecognitionListener listener;
    private SpectrumListener spectrumListener;
    private SpeechRecognizer recognizer;
    private SpeechConfig config;

    public static VoiceRecognitionGraph newInstance() {
        return new VoiceRecognitionGraph();
    }

    /**
     * False when no recognizer can be had. language is "Kor" or "Jpn" (Korean unless "Jpn").
     */
    public boolean init(RecognitionType type, String serviceCode, String language) {
        try {
            // The recognizer is built on the application context, so it does not hold an activity;
            // a failure here leaves init returning false before anything else is set up.
            recognizer = new SpeechRecognizer(SearchApplication.getAppContext(), serviceCode);
        } catch (SpeechRecognitionException e) {
            return false;
        }
        recognizer.a(new b_2() {
            @Override
            public void onReady() {
            }

            @Override
            public void onPartialResult(String partialResult) {
            }

            @Override
            public void onEndPointDetected() {
            }

            @Override
            public void onResult(Bundle results) {
                // The field is read once, so a setListener(null) made between the check and the
                // call cannot cause a null dereference; with no listener set the result is
                // dropped.
                RecognitionListener current = listener;
                if (current != null) {
                    // The list of texts is taken from the bundle under RESULTS_KEY.
                    current.onResult(results.getStringArrayList(b_2.RESULTS_KEY));
                }
            }

            @Override
            public void onError(int errorCode) {
                RecognitionListener current = listener;
                if (current != null) {
                    current.onError(errorCode);
                }
            }

            @Override
            public void onInactive() {
            }
        });
        recognizer.a();
        // The match on "Jpn" is exact and case-sensitive. "jpn", null or any other value selects
        // Korean, and equals on the literal cannot throw on null.
        config = new SpeechConfig(SpeechConfig.ServiceType.LIVESEARCH,
                "Jpn".equals(language) ? SpeechConfig.LanguageType.JAPANESE : SpeechConfig.LanguageType.KOREAN,
                false, SpeechConfig.EndPointDetectType.AUTO);
        return true;
    }

    public void setListener(RecognitionListener listener) {
        this.listener = listener;
    }

    public void setSpectrumListener(SpectrumListener listener) {
        this.spectrumListener = listener;
    }

    /**
     * Starts recording; -1 when the recognizer cannot start.
     */
    public int start() {
        try {
            // 0 when the call returns normally; the recognizer's exception becomes -1.
            recognizer.a(config);
            return 0;
        } catch (SpeechRecognitionException e) {
            return -1;
        }
    }

    public void stop() {
        // The null check makes a repeated stop, or a stop after a failed init, do nothing.
        if (recognizer != null) {
            recognizer.b();
            recognizer = null;
        }
    }
}
