package com.nhn.android.multimedia.recognition.barcodecore;

import com.nhn.android.baseapi.NPair;

import java.util.Arrays;
import java.util.List;

/**
 * The vCard properties QRCodeManager reads: each item type with the lower-case pattern of the
 * property name and its parameters (the part before ':'). Telephone lines go by their cell, work
 * or home parameter; a line with none of these is a plain number.
 */
class QRCodeDataVCardPattern {

    private static final String PARAMS_PART = "(;[^:\\r\\n]*)?";

    static final List<NPair<Integer, String>> PARAMS = Arrays.asList(
            new NPair<Integer, String>(QRCodeManager.TYPE_NAME, "n" + PARAMS_PART),
            new NPair<Integer, String>(QRCodeManager.TYPE_ORGANIZATION, "org" + PARAMS_PART),
            new NPair<Integer, String>(QRCodeManager.TYPE_TITLE, "title" + PARAMS_PART),
            new NPair<Integer, String>(QRCodeManager.TYPE_TEL_CELL, "tel;[^:\\r\\n]*cell[^:\\r\\n]*"),
            new NPair<Integer, String>(QRCodeManager.TYPE_TEL_WORK, "tel;[^:\\r\\n]*work[^:\\r\\n]*"),
            new NPair<Integer, String>(QRCodeManager.TYPE_TEL_HOME, "tel;[^:\\r\\n]*home[^:\\r\\n]*"),
            new NPair<Integer, String>(QRCodeManager.TYPE_TEL, "tel(?![^:\\r\\n]*(cell|work|home))" + PARAMS_PART),
            new NPair<Integer, String>(QRCodeManager.TYPE_EMAIL, "email" + PARAMS_PART),
            new NPair<Integer, String>(QRCodeManager.TYPE_URL, "url" + PARAMS_PART),
            new NPair<Integer, String>(QRCodeManager.TYPE_MEMO, "note" + PARAMS_PART));

    /**
     * One whole property line from its start, with its line break, e.g. "tel;type=cell:010-1234\r\n".
     */
    static String getFieldPattern(String property) {
        return "(?m)^" + property + ":[^\\r\\n]*[\\r\\n]*";
    }
}
