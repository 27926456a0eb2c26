/*
 * Lazily created singleton around the private SharedPreferences file "cuFeedLog". init must run
 * first: until prefs is set, reads return the default or null and writes return false without
 * storing. Writes use commit, which writes synchronously and returns whether it succeeded.
 */
package com.nhn.android.search.stats.cufeed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.util.Map;

public class CufeedLogPrefs {
    private SharedPreferences prefs;
    private static CufeedLogPrefs instance;

    public static CufeedLogPrefs getInstance() {
        // Locking on the class ensures only one instance is created even when called from several
        // threads.
        synchronized (CufeedLogPrefs.class) {
            if (CufeedLogPrefs.instance == null) {
                CufeedLogPrefs.instance = new CufeedLogPrefs();
            }
            return CufeedLogPrefs.instance;
        }
    }

    public int getInt(String key, int def) {
        int result = def;
        if (prefs != null)
            result = prefs.getInt(key, def);
        return result;
    }

    public void init(ContextWrapper context) {
        prefs = context.getSharedPreferences("cuFeedLog", Context.MODE_PRIVATE);
    }

    public boolean putString(String key, String value) {
        boolean result = false;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            result = editor.commit();
        }
        return result;
    }

    public Map<String, String> getAll() {
        Map<String, String> result = null;
        if (prefs != null) {
            // Returns null, not an empty map, before init.
            result = (Map<String, String>)prefs.getAll();
        }
        return result;
    }

    public boolean putInt(String key, int value) {
        boolean result = false;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Removes every key in the file in a single commit.
     */
    public boolean clearAll() {
        boolean result = false;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            result = editor.commit();
        }
        return result;
    }
}
