/*
 * Cancel listener that ends the screen through the fragment's finishActivity when the camera-error
 * dialog is dismissed without pressing a button.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Back on the camera-error dialog closes the screen.
 */
class CameraCancelListener implements DialogInterface.OnCancelListener {
    private final BarcodeScanFragment fragment;

    CameraCancelListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.finishActivity();
    }
}
