package com.nhn.android.multimedia.recognition.music;

import com.nhn.android.search.music.FPrint2;

/**
 * The music recognizer: fingerprints the microphone's sound with the native engine (FPrint2) and
 * asks the recognition server. init() fails while the engine's library is not loaded, and start()
 * reports -1 when recording cannot start, so no result is reported then.
 */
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
