package com.nhn.android.search.stats;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * Daily counts kept in one SharedPreferences file, keyed by date string.
 */
class PrefsStore {

    private final SharedPreferences prefs;

    PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    void putCount(String key, int count) {
        prefs.edit().putInt(key, count).apply();
    }

    Map<String, ?> getAll() {
        return prefs.getAll();
    }

    void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
