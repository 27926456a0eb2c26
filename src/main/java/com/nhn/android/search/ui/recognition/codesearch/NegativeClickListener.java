/*
 * Negative-button handler of the scan-failure dialog; it calls setState(0) on the fragment, so it
 * acts exactly like that dialog's neutral button and cancel.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Retry in the scan-failure dialog: scanning starts over.
 */
class NegativeClickListener implements DialogInterface.OnClickListener {
    private final BarcodeScanFragment fragment;

    NegativeClickListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setState(0);
    }
}
