package com.nhn.android.search.ui.recognition;

import com.nhn.android.multimedia.recognition.music.MusicRecongnitionGraph;

/**
 * Receives the music recognition graph's outcome on the UI thread: the result text ends the
 * recognition as a success and is parsed into a track; an error ends it as a failure.
 */
class MusicRecognitionCallback implements MusicRecongnitionGraph.MusicRecognitionCallback {
    private final MusicRecognitionFragment fragment;

    MusicRecognitionCallback(MusicRecognitionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final String result) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.stopRecognition(SoundRecogEffectController.EndType.SUCCESS, null);
                fragment.vibrate();
                fragment.searchMusic(result);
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
