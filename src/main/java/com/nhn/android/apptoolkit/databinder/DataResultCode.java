package com.nhn.android.apptoolkit.databinder;

/**
 * Result codes of a data binder; they follow the HTTP status of the source.
 */
public class DataResultCode {

    public static final int DATABINDER_RES_SUCCESS = 200;

    public static final int DATABINDER_RES_FAILURE = 400;

    public static boolean isSuccess(int resultCode) {
        return resultCode == DATABINDER_RES_SUCCESS;
    }
}
