package com.nhn.android.search.ui.recognition.codesearch;

import android.content.DialogInterface;

/**
 * Cancel in the still-image failure dialog: back to the camera.
 */
class SecondaryNeutralListener implements DialogInterface.OnClickListener {
    private final BarcodeScanFragment fragment;

    SecondaryNeutralListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setState(0);
    }
}
