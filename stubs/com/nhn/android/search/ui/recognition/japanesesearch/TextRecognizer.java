// Stand-in for the text recognition engine (an engine and service no served package gives). It
// reads, as the text in the image, the words a run gives it in the system property "ocr.text";
// given none, no text is recognized. The answer goes to the handler as one message, after start
// returns: obj is the text (a String) on success and null on failure.
package com.nhn.android.search.ui.recognition.japanesesearch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class TextRecognizer {
    private Handler handler;

    /** Returns false when there is no image to send. timeoutSeconds bounds the wait for an answer. */
    boolean start(Bitmap grayImage, int timeoutSeconds, Handler resultHandler) {
        if (grayImage == null || resultHandler == null) {
            return false;
        }
        handler = resultHandler;
        String text = System.getProperty("ocr.text");
        handler.sendMessage(Message.obtain(resultHandler, 0, text == null || text.isEmpty() ? null : text));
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
