/*
 * Cancel listener of the scan-failure dialog; dismissing the dialog calls setState(0) on the
 * fragment, the same call that dialog's negative and neutral buttons make.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Back on the scan-failure dialog: scanning starts over.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    private final BarcodeScanFragment fragment;

    CancelListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.setState(0);
    }
}
