/*
 * Holds result codes, document-type and field-setting constants; the constructors and setData have
 * empty bodies, so an instance stores nothing itself.
 */
package com.nhn.android.apptoolkit.databinder;

public class DataDoc {

    public static final int RESULT_CAHCE = 100;

    public static final int RESULT_SUCCEESS = 200;

    public static final int RESULT_FAILURE = 400;

    /**
     * Has no initializer, so XML is 0, the value bind() treats as the XML case.
     */
    public static int XML;

    public static final int JSON = 1;

    public static final int SET_ALL_FIELD = 1;

    public static int SET_ANNOTATED;

    public DataDoc() {
    }

    public DataDoc(String name) {
    }

    public void setData(String href, Object value) {
    }

}
