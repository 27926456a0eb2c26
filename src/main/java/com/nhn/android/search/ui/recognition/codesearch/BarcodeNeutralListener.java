package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Cancel in the camera-error dialog of still-image mode closes the screen.
 */
class BarcodeNeutralListener implements DialogInterface.OnClickListener {
    private final BarcodeScanFragment fragment;

    BarcodeNeutralListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.finishActivity();
    }
}
