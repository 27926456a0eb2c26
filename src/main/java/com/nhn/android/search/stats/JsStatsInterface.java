/*
 * Serves recent per-day search counts to web page JavaScript as a JSON string.
 */
package com.nhn.android.search.stats;

import android.webkit.JavascriptInterface;

public class JsStatsInterface {

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getCountLog(int dayCount) {
        return SearchCountLog.getCountsJson(dayCount);
    }
}
