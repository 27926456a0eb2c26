package com.nhn.android.search.ui.recognition.codesearch;

import android.text.TextUtils;

/**
 * Checks a typed code: 8, 12 or 13 digits (spaces and dashes ignored) are a linear product code;
 * anything else is no code and gives an empty value.
 */
public class ManualCodeSearcher {

    public void search(String input, CodeSearchListener listener) {
        String code = input == null ? "" : input.replaceAll("[\\s-]", "");
        boolean valid = TextUtils.isDigitsOnly(code)
                && (code.length() == 8 || code.length() == 12 || code.length() == 13);
        listener.onResult(BarcodeManager.BARCODE_LINEAR, valid ? code : "");
    }
}
