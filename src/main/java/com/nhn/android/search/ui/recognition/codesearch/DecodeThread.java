package com.nhn.android.search.ui.recognition.codesearch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.multimedia.recognition.barcodecore.BarCodeDecoder;

/**
 * Decodes a code from a picked image file off the UI thread. The outcome goes to the listener when
 * one is set, otherwise to the handler given to init, as the scan listeners report it.
 */
class DecodeThread extends Thread {
    private BarCodeDecoder.BarcodeDecodeListener listener;
    private Bitmap bitmap;
    private Handler handler;

    void setListener(BarCodeDecoder.BarcodeDecodeListener listener) {
        this.listener = listener;
    }

    /** Loads the image; false when the file cannot be read as an image. */
    boolean init(String path, int requestMode, Handler handler) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        bitmap = BitmapFactory.decodeFile(path, options);
        this.handler = handler;
        return bitmap != null;
    }

    @Override
    public void run() {
        new BarCodeDecoder().decode(bitmap, listener != null ? listener : new BarCodeDecoder.BarcodeDecodeListener() {
            @Override
            public void onDecoded(int codeType, String data) {
                Message.obtain(handler, HandlerCallback.MSG_DECODED, codeType, 0, data).sendToTarget();
            }

            @Override
            public void onDecodeFailed() {
                handler.sendEmptyMessage(HandlerCallback.MSG_DECODE_FAILED);
            }
        });
    }
}
