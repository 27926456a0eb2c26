package com.naver.voicewriter.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.android.search.SearchApplication;

/**
 * The synthesis voice chosen per data type and language, kept in the "voicewriter" preferences.
 */
final class SharedPreferencesUtility {
    private SharedPreferencesUtility() {
    }

    private static SharedPreferences getPreferences() {
        return SearchApplication.getAppContext().getSharedPreferences("voicewriter", Context.MODE_PRIVATE);
    }

    /**
     * "" when no speaker was chosen.
     */
    static String getSpeaker(int type, String language) {
        return getPreferences().getString("speaker_" + type + "_" + language, "");
    }

    /**
     * 0 (normal speed) when none was chosen.
     */
    static short getSpeed(int type, String language) {
        return (short) getPreferences().getInt("speed_" + type + "_" + language, 0);
    }
}
