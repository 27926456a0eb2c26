package com.nhn.android.search.stats.cufeed;

import android.app.Activity;

import com.google.gson.GsonBuilder;
import com.nhn.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one InappBrowsingInfo session at a time. An ended session that has a start, a finish and a
 * url is kept as JSON (its exposed fields) until saveLogs writes it to CufeedLogPrefs.
 */
class BrowsingLogManager {

    static final String KEY_LOG_COUNT = "logCount";

    private InappBrowsingInfo current = new InappBrowsingInfo();
    private final List<String> endedLogs = new ArrayList<String>();

    void startBrowsing(Activity activity, WebView webView, String url) {
        current.startBrowsing(activity, webView, url);
    }

    void finishBrowsing(WebView webView) {
        current.finishBrowsing(webView);
    }

    void recordEvent(int cmd) {
        current.recordEvent(cmd);
    }

    void pause() {
        current.markBgStart();
    }

    void resume() {
        current.calculateBgDuration();
    }

    void endBrowsing() {
        if (current.saveEndTime()) {
            endedLogs.add(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(current));
        }
        current.reset();
    }

    /**
     * A load or SSL error drops the running session.
     */
    void handleError() {
        current.reset();
    }

    void saveLogs() {
        CufeedLogPrefs prefs = CufeedLogPrefs.getInstance();
        int count = prefs.getInt(KEY_LOG_COUNT, 0);
        for (String log : endedLogs) {
            prefs.putString("log" + count, log);
            count++;
        }
        prefs.putInt(KEY_LOG_COUNT, count);
        endedLogs.clear();
    }
}
