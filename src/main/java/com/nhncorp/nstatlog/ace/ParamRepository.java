package com.nhncorp.nstatlog.ace;

/**
 * Keeps the time of the last log request across client lifetimes.
 */
public interface ParamRepository {

    void saveTime(long time);

    long loadTime();
}
