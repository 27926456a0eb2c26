package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Back on the camera-error dialog of still-image mode closes the screen.
 */
class BarcodeCancelListener implements DialogInterface.OnCancelListener {
    private final BarcodeScanFragment fragment;

    BarcodeCancelListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.finishActivity();
    }
}
