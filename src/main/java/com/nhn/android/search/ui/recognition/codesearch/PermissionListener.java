/*
 * Forwards the camera permission answer, with its request code and whether it was granted,
 * unchanged to the fragment's onPermissionResult; it keeps no state of its own.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import com.nhn.android.system.PermissionResultListener;

/**
 * Camera permission answer for the scan screen.
 */
class PermissionListener implements PermissionResultListener {
    private final BarcodeScanFragment fragment;

    PermissionListener(BarcodeScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int requestCode, boolean granted) {
        fragment.onPermissionResult(requestCode, granted);
    }
}
