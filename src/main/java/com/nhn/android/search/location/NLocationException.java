package com.nhn.android.search.location;

/**
 * The address server could not place the given coordinates.
 */
public class NLocationException extends Exception {
    private static final long serialVersionUID = 1L;

    public NLocationException() {
        super();
    }
}
