package com.nhncorp.nelo2.android;

/**
 * When entries may be sent: on any network, on Wi-Fi only, or only at session start.
 */
public enum NeloSendMode {
    ALL, WIFI_ONLY, SESSION_BASE
}
