/*
 * Keeps one timestamp in a private preferences file, so it survives process restarts. saveTime
 * overwrites that single value and loadTime reads it back.
 */
package com.nhncorp.nstatlog.ace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ParamRepository in the app's shared preferences; -1 until a time is saved.
 */
public class SharedPrefParamRepository implements ParamRepository {

    private static final String PREF_NAME = "nstatlog_ace";
    private static final String KEY_LAST_TIME = "lastEventTime";

    private final SharedPreferences prefs;

    public SharedPrefParamRepository(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void saveTime(long time) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // later loadTime already sees it.
        prefs.edit().putLong(KEY_LAST_TIME, time).apply();
    }

    @Override
    public long loadTime() {
        return prefs.getLong(KEY_LAST_TIME, -1);
    }
}
