package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Back on the still-image failure dialog: back to the camera.
 */
class SecondaryCancelListener implements DialogInterface.OnCancelListener {
    private final BarcodeScanFragment fragment;

    SecondaryCancelListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.setState(0);
    }
}
