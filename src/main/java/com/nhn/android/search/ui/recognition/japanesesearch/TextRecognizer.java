package com.nhn.android.search.ui.recognition.japanesesearch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Recognition of the Japanese text in a cropped grey image. The answer goes to the handler as one
 * message: obj is the text (a String) on success and anything else on failure. The recognition
 * server is not reachable from this build, so every started request ends as a failure.
 */
class TextRecognizer {
    private Handler handler;

    /** Returns false when there is no image to send. timeoutSeconds bounds the wait for an answer. */
    boolean start(Bitmap grayImage, int timeoutSeconds, Handler resultHandler) {
        if (grayImage == null || resultHandler == null) {
            return false;
        }
        handler = resultHandler;
        handler.sendMessage(Message.obtain(resultHandler, 0, null));
        return true;
    }

    /** Drops an answer that has not been handled yet. */
    void cancel() {
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }
}
