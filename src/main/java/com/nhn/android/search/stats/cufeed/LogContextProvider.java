package com.nhn.android.search.stats.cufeed;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nhn.android.search.stats.NetworkInfoCollector;

import java.util.Map;

/**
 * The logs that page script reads through ContextLogInterface.
 */
class LogContextProvider {

    /**
     * The device and network environment as a JSON object.
     */
    static String getEnvLog(Activity activity) {
        return new NetworkInfoCollector().toJson().toString();
    }

    /**
     * The saved browsing sessions as a JSON array; "[]" when none.
     */
    static String getBrowsingLog() {
        JsonArray logs = new JsonArray();
        Map<String, ?> all = CufeedLogPrefs.getInstance().getAll();
        if (all != null) {
            for (Object value : all.values()) {
                // the log counter is an Integer in the same file
                if (value instanceof String) {
                    logs.add(new JsonParser().parse((String) value));
                }
            }
        }
        return logs.toString();
    }

    static void resetBrowsingLog() {
        CufeedLogPrefs.getInstance().clearAll();
    }
}
