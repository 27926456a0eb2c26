/*
 * Outcome codes returned by LoginManager's loginWithDialog methods.
 */
package com.nhn.android.login;

public enum LoginRetCode {
    SUCCESS,
    FAILURE,
    BUSY
}
