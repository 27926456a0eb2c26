package com.nhn.android.search.ui.recognition.codesearch;

import android.os.Message;

import com.nhn.android.multimedia.recognition.barcodecore.BarCodeDecoder;

/**
 * Decode listener of a graph opened on a known preview size; results go to the fragment's
 * handler.
 */
class ScanDecodeListener implements BarCodeDecoder.BarcodeDecodeListener {
    private final BarcodeScanFragment fragment;

    ScanDecodeListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDecoded(int codeType, String data) {
        Message.obtain(fragment.handler3, HandlerCallback.MSG_DECODED, codeType, 0, data).sendToTarget();
    }

    @Override
    public void onDecodeFailed() {
        fragment.handler3.sendEmptyMessage(HandlerCallback.MSG_DECODE_FAILED);
    }
}
