package com.nhn.android.search.backup;

/**
 * Thrown when a menu backup would restore fewer panels than the minimum, so nothing is restored.
 */
public class RecoverMinMenuCountException extends RuntimeException {

    public RecoverMinMenuCountException(Menu menu, String message) {
        super(message);
    }
}
