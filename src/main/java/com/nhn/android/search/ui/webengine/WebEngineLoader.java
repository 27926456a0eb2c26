package com.nhn.android.search.ui.webengine;

import android.content.Context;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.naverwebengine.WebEngineVersions;
import com.nhn.webkit.WebEngine;

/**
 * Decides whether the separate web engine can be used and offers its download when the installed
 * package is missing or older than the one this app is built for.
 */
public class WebEngineLoader {
    private WebEngineHelper.WebEngineListener listener;

    /** True while the engine's files are not unpacked, so the Android WebView must be used. */
    public static boolean shouldUseAndroidWebView() {
        return !WebEngineVersions.hasInstalledAssets(AppHelper.getContext());
    }

    public void setListener(WebEngineHelper.WebEngineListener listener) {
        this.listener = listener;
        Context context = AppHelper.getContext();
        if (listener != null && WebEngineVersions.compareWithPackageVersion(context) > 0) {
            listener.startDownload(WebEngine.NAVER_WEBENGINE_PKGNAME, null);
        }
    }

    /** Stops reporting to the listener, as a download is about to start. */
    public void onPause() {
        listener = null;
    }
}
