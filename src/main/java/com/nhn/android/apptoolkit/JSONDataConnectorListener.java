/*
 * Receives a connector's outcome, RESULT_SUCCESS (200) or RESULT_FAIURE (400), along with the
 * connector.
 */
package com.nhn.android.apptoolkit;

public interface JSONDataConnectorListener {
    public static final int RESULT_SUCCESS = 200;
    public static final int RESULT_FAIURE = 400;
    public void onResult(int retCode, HttpJsonDataConnector connector);
}
