/*
 * Log sink contract with one method per level, each taking a tag and a message. Some overloads
 * also take a Throwable, and write takes an explicit numeric priority; implementations decide what
 * gets recorded.
 */
package com.nhn.android.log;

/**
 * Where Logger sends its entries.
 */
public interface ILoggerStrategy {
    public void d(String tag, String msg);

    public void e(String tag, String msg);

    public void e(String tag, String msg, Throwable t);

    public void i(String tag, String msg);

    public void v(String tag, String msg);

    public void w(String tag, String msg);

    public void w(String tag, String msg, Throwable t);

    public void w(String tag, Throwable t);

    public void write(int priority, String tag, String msg);
}
