package com.nhn.android.search.ui.recognition.codesearch;

/**
 * Decode listener of a graph opened on a known preview size; it reports to the fragment's handler
 * the same way GraphDecodeListener does.
 */
class ScanDecodeListener extends GraphDecodeListener {

    ScanDecodeListener(BarcodeScanFragment fragment) {
        super(fragment);
    }
}
