package com.nhn.android.search.ui.recognition;

import com.nhn.android.multimedia.recognition.voicecore.VoiceRecognitionGraph;

import java.util.ArrayList;

/**
 * Receives the voice recognition graph's outcome on the UI thread: recognized texts end the
 * recognition as a success and open the search; an error ends it as a failure.
 */
class RecognitionListener implements VoiceRecognitionGraph.RecognitionListener {
    private final VoiceRecognitionFragment fragment;

    RecognitionListener(VoiceRecognitionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final ArrayList<String> results) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (results == null || results.isEmpty()) {
                    fragment.stopRecognition(SoundRecogEffectController.EndType.FAIL, null);
                } else {
                    fragment.stopRecognition(SoundRecogEffectController.EndType.SUCCESS, null);
                    fragment.handleResult(results);
                }
            }
        });
    }

    @Override
    public void onError(int errorCode) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.stopRecognition(SoundRecogEffectController.EndType.FAIL, null);
            }
        });
    }
}
