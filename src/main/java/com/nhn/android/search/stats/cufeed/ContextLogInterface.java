/*
 * Page bridge that returns a log string chosen by type: the environment log for the held activity,
 * or the browsing log.
 */
package com.nhn.android.search.stats.cufeed;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class ContextLogInterface {
    Activity activity;

    public ContextLogInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getContextLog(String type, boolean init) {
        String result = "";

        try {

            // Unknown types return "". A null type throws inside the switch, which is caught, so
            // it also returns "".
            switch (type) {
            case "env":
                result = LogContextProvider.getEnvLog(activity);
                break;
            case "browsing":
                result = LogContextProvider.getBrowsingLog();

                // With init, the browsing log is reset only after its value has been taken for the
                // result.
                if (init) {
                    LogContextProvider.resetBrowsingLog();
                }
                break;
            default:
                break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }
}
