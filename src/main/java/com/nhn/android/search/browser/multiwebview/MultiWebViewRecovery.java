package com.nhn.android.search.browser.multiwebview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Drops the saved open pages when their stored state can no longer be read: deletes each page's
 * state file named in the saved page lists (for both web engines) and clears those lists and the
 * saved card positions, so the next start begins with no saved pages.
 */
public class MultiWebViewRecovery {

    private static final String[] PAGE_LIST_PREFS = {"SAVED_WEBVIEW", "SAVED_WEBVIEW_HIGGS_XLK"};

    public static void recover(Context context) {
        if (context == null) {
            return;
        }
        for (String prefsName : PAGE_LIST_PREFS) {
            SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String names = pref.getString("WEBVIEW_NAME_LIST", null);
            if (names != null) {
                for (String name : names.split("\\|")) {
                    if (name.length() > 0) {
                        context.deleteFile(name);
                    }
                }
            }
            pref.edit().clear().commit();
        }
        context.getSharedPreferences(MultiWebViewManager2._PREFS_TAB_KEY, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
