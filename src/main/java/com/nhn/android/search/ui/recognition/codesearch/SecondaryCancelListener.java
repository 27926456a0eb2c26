package com.nhn.android.search.ui.recognition.codesearch;

/**
 * Back on the still-image failure dialog: back to the camera, as on the scan-failure dialog.
 */
class SecondaryCancelListener extends CancelListener {

    SecondaryCancelListener(BarcodeScanFragment fragment) {
        super(fragment);
    }
}
