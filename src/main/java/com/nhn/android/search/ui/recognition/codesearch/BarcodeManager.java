package com.nhn.android.search.ui.recognition.codesearch;

/**
 * Code types of the barcode search: linear product codes and the two QR variants.
 */
public class BarcodeManager {
    public static final int BARCODE_LINEAR = 0;
    public static final int BARCODE_QR = 1;
    public static final int BARCODE_QR_LEGACY = 2;

    public static boolean isQr(int type) {
        return type == BARCODE_QR || type == BARCODE_QR_LEGACY;
    }
}
