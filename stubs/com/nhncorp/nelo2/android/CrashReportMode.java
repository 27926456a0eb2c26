// Stand-in for the Nelo log SDK (not served here): its CrashReportMode enum, as Nelo2Configuration reads it.
package com.nhncorp.nelo2.android;

/**
 * How a crash is reported: not at all, silently, or after asking the user.
 */
public enum CrashReportMode {
    NONE, SLIENT, DIALOG
}
