package com.nhn.android.multimedia.recognition.barcodecore;

import com.nhn.android.baseapi.NPair;

import java.util.Arrays;
import java.util.List;

/**
 * The MECard fields QRCodeManager reads: each item type with its field name, in lower case as the
 * card is matched lowercased.
 */
class QRCodeDataMECardPattern {

    static final List<NPair<Integer, String>> PARAMS = Arrays.asList(
            new NPair<Integer, String>(QRCodeManager.TYPE_NAME, "n"),
            new NPair<Integer, String>(QRCodeManager.TYPE_TEL, "tel"),
            new NPair<Integer, String>(QRCodeManager.TYPE_EMAIL, "email"),
            new NPair<Integer, String>(QRCodeManager.TYPE_URL, "url"),
            new NPair<Integer, String>(QRCodeManager.TYPE_ORGANIZATION, "org"),
            new NPair<Integer, String>(QRCodeManager.TYPE_MEMO, "note"));

    /**
     * One field: its name right after "mecard:" or a ';', then ':' and the value up to the first
     * unescaped ';', which is kept, e.g. "tel:0212345678;".
     */
    static String getFieldPattern(String field) {
        return "(?<=[:;])" + field + ":(?:[^;\\\\]|\\\\.)*;";
    }
}
