package com.nhn.android.search.stats.cufeed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and screen facts for the browsing log.
 */
class NetworkUtils {

    /**
     * The activity's screen orientation code (Configuration.ORIENTATION_*), the same codes that
     * CufeedBrowsingLogger.onProgress records for each configuration change.
     */
    static int getActivityOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * "WIFI", the mobile subtype name (e.g. "LTE"), or "" with no active network.
     */
    static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = (cm == null) ? null : cm.getActiveNetworkInfo();
        if (active == null) {
            return "";
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return active.getSubtypeName();
    }
}
