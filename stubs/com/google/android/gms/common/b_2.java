// Stand-in for Google Play services' availability check (not served here; the code names it by a
// shrunk name): Play services are always reported missing.
package com.google.android.gms.common;

import android.content.Context;

public class b_2 {
    public static final int SERVICE_MISSING = 1;

    static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    /** Availability status of Play services on this device. */
    public int a(Context context) {
        return SERVICE_MISSING;
    }

    /** Text for a status code. */
    public String c(int status) {
        return (status == 0) ? "SUCCESS" : (status == SERVICE_MISSING) ? "SERVICE_MISSING" : "UNKNOWN_ERROR_CODE(" + status + ")";
    }
}
