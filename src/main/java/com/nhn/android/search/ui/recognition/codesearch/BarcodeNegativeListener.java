package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Restart in the camera-error dialog of still-image mode opens the camera again.
 */
class BarcodeNegativeListener implements DialogInterface.OnClickListener {
    private final BarcodeScanFragment fragment;

    BarcodeNegativeListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setState(0);
    }
}
