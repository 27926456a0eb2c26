/*
 * Negative-button handler of the camera-error dialog; it ignores the dialog and which button was
 * pressed, and only calls setState(0) on the fragment it was built with.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Restart in the camera-error dialog opens the camera again.
 */
class CameraNegativeListener implements DialogInterface.OnClickListener {
    private final BarcodeScanFragment fragment;

    CameraNegativeListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setState(0);
    }
}
