package com.nhn.android.multimedia.recognition.music;

/**
 * Plain stand-in for the music recognizer (microphone, native fingerprint library and
 * recognition server, none of which is available here): init() fails, as it does when the
 * fingerprint library is not loaded, and start() reports -1, so no result is ever reported.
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
        return false;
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
