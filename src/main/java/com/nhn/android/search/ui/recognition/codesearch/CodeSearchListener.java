package com.nhn.android.search.ui.recognition.codesearch;

/**
 * Result of a code search: the code type (BarcodeManager) and the code value, empty when the
 * input is not a code.
 */
public interface CodeSearchListener {
    void onResult(int barcodeType, String barcodeValue);
}
