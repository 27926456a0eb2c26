// Stand-in for the Nelo log SDK (not served here): its Nelo2LogLevel enum, as Nelo2Configuration reads it.
package com.nhncorp.nelo2.android;

/**
 * Levels of a log entry, lowest first.
 */
public enum Nelo2LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL
}
