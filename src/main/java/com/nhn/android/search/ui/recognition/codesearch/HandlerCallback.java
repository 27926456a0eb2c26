package com.nhn.android.search.ui.recognition.codesearch;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Handles the decode results that the scan listeners post on the UI thread: a QR code opens the
 * QR result screen, a linear code opens its search, and a failure shows the scan-failure dialog.
 */
class HandlerCallback implements Handler.Callback {
    static final int MSG_DECODED = 1001;
    static final int MSG_DECODE_FAILED = 1002;

    private final BarcodeScanFragment fragment;

    HandlerCallback(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        switch (msg.what) {
            case MSG_DECODED:
                String data = (String) msg.obj;
                if (BarcodeManager.isQr(msg.arg1)) {
                    fragment.openQrCodeResult(data, null);
                } else {
                    new CodeSearchManager(data, msg.arg1, false).getResultAndOpen(activity);
                }
                return true;
            case MSG_DECODE_FAILED:
                fragment.showErrorDialog(true);
                return true;
            default:
                return false;
        }
    }
}
