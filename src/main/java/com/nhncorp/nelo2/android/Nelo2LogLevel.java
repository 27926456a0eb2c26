package com.nhncorp.nelo2.android;

/**
 * Levels of a log entry, lowest first.
 */
public enum Nelo2LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL
}
