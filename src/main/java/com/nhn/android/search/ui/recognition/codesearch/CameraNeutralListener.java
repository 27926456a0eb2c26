/*
 * Neutral-button handler of the camera-error dialog; like that dialog's cancel listener, it ends
 * the screen through the fragment's finishActivity, ignoring both arguments.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Cancel in the camera-error dialog closes the screen.
 */
class CameraNeutralListener implements DialogInterface.OnClickListener {
    private final BarcodeScanFragment fragment;

    CameraNeutralListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.finishActivity();
    }
}
