/*
 * Sets the process-wide web view engine: the custom engine only when both the enable preference
 * and the install-succeeded preference are true, and the platform WebView in every other case.
 */
package com.nhn.android.search.naverwebengine;

import android.content.Context;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.webkit.WebEngine;

public class WebEngineSelector {
    public static void selectEngine(Context context) {
        boolean isEnabled = AppPreferences.getBoolean(R.string.key_naver_webview);
        boolean isInstalled = AppPreferences.getBoolean(R.string.key_naver_webview_successed);
        if (isEnabled && isInstalled) {
            WebEngine.setEngine(WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW);
        } else {
            WebEngine.setEngine(WebEngine.WEBVIEW_TYPE.ANDROID_WEBVIEW);
        }
    }
}
