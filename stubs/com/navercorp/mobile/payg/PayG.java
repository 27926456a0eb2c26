// Stand-in for the PayG payment-integrity SDK (not served here). It cannot check the app, so it
// answers a plain failure code (never 0 = passed, never -1000, never a throw): the integrity check
// of PayGPlugin stays in force and reports "fail".
package com.navercorp.mobile.payg;

import android.app.Activity;

public class PayG {
    public static final int PAYG_NOT_AVAILABLE = -1;

    public int PaygInit(Activity activity, String country, String appVersion, String arg1, String arg2) {
        return PAYG_NOT_AVAILABLE;
    }

    public int PaygCheck(Activity activity) {
        return PAYG_NOT_AVAILABLE;
    }

    public void PaygFree() {
    }
}
