/*
 * Maps null to an empty string and returns other strings unchanged.
 */
package com.nhn.android.apptoolkit;

/**
 * Small string helpers.
 */
public class SimpleUtility {

    public static String getNotNullString(String value) {
        return (value == null) ? "" : value;
    }
}
