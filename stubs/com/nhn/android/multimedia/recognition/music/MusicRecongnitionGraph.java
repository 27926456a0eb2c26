/*
 * Stand-in for the outside music-recognition SDK, which fingerprints the microphone's sound with
 * its native engine (FPrint2) and asks the recognition server; neither can be had here. It answers
 * as the SDK does without its engine: init() reports whether the engine's library loaded (the
 * FPrint2 stand-in never loads), start() reports -1 (recording cannot start), stop() and cancel()
 * have nothing to end, so no result is reported.
 */
package com.nhn.android.multimedia.recognition.music;

import com.nhn.android.search.music.FPrint2;

public class MusicRecongnitionGraph {

    public interface MusicRecognitionCallback {
        void onResult(String result);

        void onError(int errorCode);
    }

    /** The signed-in user the recognition is made for; null when none. */
    public String mUserID;

    private MusicRecognitionCallback listener;

    public static MusicRecongnitionGraph newInstance() {
        return new MusicRecongnitionGraph();
    }

    public void setListener(MusicRecognitionCallback listener) {
        this.listener = listener;
    }

    public boolean init() {
        return FPrint2.mIsLoaded;
    }

    public int start() {
        return -1;
    }

    public void stop() {
    }

    public void cancel() {
    }

    public void clear() {
        listener = null;
    }
}
