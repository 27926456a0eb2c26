package com.nhn.android.multimedia.recognition.voicecore;

import java.util.ArrayList;

/**
 * Plain stand-in for the voice recognizer (microphone plus recognition server, neither of which
 * is available here): init() fails, as it does when the server cannot be reached, and start()
 * reports -1, so no result or spectrum is ever reported.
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

    public static VoiceRecognitionGraph newInstance() {
        return new VoiceRecognitionGraph();
    }

    public boolean init(RecognitionType type, String serviceCode, String language) {
        return false;
    }

    public void setListener(RecognitionListener listener) {
        this.listener = listener;
    }

    public void setSpectrumListener(SpectrumListener listener) {
        this.spectrumListener = listener;
    }

    public int start() {
        return -1;
    }

    public void stop() {
    }
}
