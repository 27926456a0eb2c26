package com.navercorp.nni;

import android.util.Log;

/**
 * Log wrapper of the push library; entries go to logcat under the tag "NNI".
 */
public class NniLog {
    static final String TAG = "NNI";

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
