/*
 * Forwards every call unchanged to the matching android.util.Log method, so entries reach logcat
 * under the caller's tag.
 */
package com.nhn.android.log;

import android.util.Log;

/**
 * Logcat-only strategy, used once debug mode is on.
 */
public class LoggerStrategyLog implements ILoggerStrategy {

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    @Override
    public void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    @Override
    public void write(int priority, String tag, String msg) {
        // Log.println expects one of Log's level constants such as Log.DEBUG or Log.ERROR as
        // priority. It takes no Throwable, so only msg is written.
        Log.println(priority, tag, msg);
    }
}
