/*
 * Every method body is empty, so a call costs only the argument evaluation done at the call site.
 */
package com.nhn.android.log;

/**
 * Discards every entry; Logger's strategy until debug mode is set.
 */
public class LoggerStrategyNoLog implements ILoggerStrategy {

    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void e(String tag, String msg) {
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
    }

    @Override
    public void i(String tag, String msg) {
    }

    @Override
    public void v(String tag, String msg) {
    }

    @Override
    public void w(String tag, String msg) {
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
    }

    @Override
    public void w(String tag, Throwable t) {
    }

    /**
     * Explicit-priority writes are dropped too, at any level, including errors.
     */
    @Override
    public void write(int priority, String tag, String msg) {
    }
}
