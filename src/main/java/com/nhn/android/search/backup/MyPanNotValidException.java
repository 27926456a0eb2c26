package com.nhn.android.search.backup;

/**
 * Thrown while restoring a menu backup whose My panels do not match its menu id list.
 */
public class MyPanNotValidException extends RuntimeException {

    public MyPanNotValidException(Menu menu, String message) {
        super(message);
    }
}
