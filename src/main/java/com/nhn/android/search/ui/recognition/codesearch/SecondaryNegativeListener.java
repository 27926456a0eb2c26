/*
 * Negative-button handler of the still-image failure dialog; it calls the fragment's
 * onManualInputChosen and ignores the dialog and which button reported the click.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Manual input in the still-image failure dialog.
 */
class SecondaryNegativeListener implements DialogInterface.OnClickListener {
    private final BarcodeScanFragment fragment;

    SecondaryNegativeListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onManualInputChosen();
    }
}
