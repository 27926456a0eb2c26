/*
 * Neutral-button handler of the scan-failure dialog; it calls setState(0), the same call the retry
 * button makes, so the screen stays open.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Cancel in the scan-failure dialog: scanning starts over.
 */
class NeutralClickListener implements DialogInterface.OnClickListener {
    private final BarcodeScanFragment fragment;

    NeutralClickListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setState(0);
    }
}
