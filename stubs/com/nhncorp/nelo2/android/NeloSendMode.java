// Stand-in for the Nelo log SDK (not served here): its NeloSendMode enum, as Nelo2Configuration reads it.
package com.nhncorp.nelo2.android;

/**
 * When entries may be sent: on any network, on Wi-Fi only, or only at session start.
 */
public enum NeloSendMode {
    ALL, WIFI_ONLY, SESSION_BASE
}
