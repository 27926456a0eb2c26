/*
 * Stand-in for the native audio fingerprint engine (a native library that is not available
 * here). Its library never loads, so mIsLoaded stays false and callers report the engine as
 * unavailable.
 */
package com.nhn.android.search.music;

public class FPrint2 {
    public static boolean mIsLoaded = false;
}
