package com.nhncorp.nelo2.android;

import android.app.Application;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the log collector. It keeps the collector address, the project, the app version, the
 * user id and the custom fields, and writes each error entry with them to logcat. The collector
 * itself is not reachable from here, so nothing is sent.
 */
public class NeloLog {
    static final String TAG = "NELO";

    static String sHost;
    static int sPort;
    static String sProjectName;
    static String sVersion;
    static String sUserId;
    static final Map<String, String> sCustomMessages = new LinkedHashMap<String, String>();

    public static synchronized void init(Application application, String host, int port, String projectName, String version, String userId) {
        sHost = host;
        sPort = port;
        sProjectName = projectName;
        sVersion = version;
        sUserId = userId;
    }

    public static synchronized void setUserID(String userId) {
        sUserId = userId;
    }

    public static synchronized void putCustomMessage(String key, String value) {
        sCustomMessages.put(key, value);
    }

    public static synchronized void removeCustomMessage(String key) {
        sCustomMessages.remove(key);
    }

    public static synchronized void error(String errorCode, String message) {
        Log.e(TAG, "[" + sProjectName + " " + sVersion + " user=" + sUserId + "] " + errorCode + ": " + message + " " + sCustomMessages);
    }
}
