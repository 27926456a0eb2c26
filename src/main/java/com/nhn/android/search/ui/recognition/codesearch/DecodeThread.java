package com.nhn.android.search.ui.recognition.codesearch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.nhn.android.multimedia.recognition.barcodecore.BarCodeDecoder;

/**
 * Decodes a code from a picked image file off the UI thread; the listener gets the outcome.
 */
class DecodeThread extends Thread {
    private BarCodeDecoder.BarcodeDecodeListener listener;
    private Bitmap bitmap;

    void setListener(BarCodeDecoder.BarcodeDecodeListener listener) {
        this.listener = listener;
    }

    /** Loads the image; false when the file cannot be read as an image. */
    boolean init(String path, int requestMode, Handler handler) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap != null && listener != null;
    }

    @Override
    public void run() {
        new BarCodeDecoder().decode(bitmap, listener);
    }
}
