// Stand-in for the Nelo log SDK (not served here): its NeloSessionMode enum, as Nelo2Configuration reads it.
package com.nhncorp.nelo2.android;

/**
 * Whether a log entry is sent when a session starts.
 */
public enum NeloSessionMode {
    NONE, SEND
}
