package com.nhn.android.search.stats;

import android.content.Context;

import com.nhn.android.system.DeviceID;

/**
 * Visit-type log: which way (url id) the user came into the app, sent as a stats log.
 */
class VisitLogger {

    static String getDeviceId(Context context) {
        return DeviceID.getUniqueDeviceId(context);
    }

    void log(Context context, int urlId) {
        StatsLogUrlBuilder.sendLog("visit", "id=" + urlId);
    }
}
