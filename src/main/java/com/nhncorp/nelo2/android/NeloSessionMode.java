package com.nhncorp.nelo2.android;

/**
 * Whether a log entry is sent when a session starts.
 */
public enum NeloSessionMode {
    NONE, SEND
}
