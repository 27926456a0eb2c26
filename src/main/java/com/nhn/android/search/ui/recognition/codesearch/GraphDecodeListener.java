package com.nhn.android.search.ui.recognition.codesearch;

import android.os.Message;

import com.nhn.android.multimedia.recognition.barcodecore.BarCodeDecoder;

/**
 * Decode listener of the graph opened on the preview surface and of still-image decoding; results go to the fragment's
 * handler.
 */
class GraphDecodeListener implements BarCodeDecoder.BarcodeDecodeListener {
    private final BarcodeScanFragment fragment;

    GraphDecodeListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDecoded(int codeType, String data) {
        Message.obtain(fragment.decodeHandler, HandlerCallback.MSG_DECODED, codeType, 0, data).sendToTarget();
    }

    @Override
    public void onDecodeFailed() {
        fragment.decodeHandler.sendEmptyMessage(HandlerCallback.MSG_DECODE_FAILED);
    }
}
