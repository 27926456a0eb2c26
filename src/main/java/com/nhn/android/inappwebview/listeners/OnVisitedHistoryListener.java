package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

/**
 * Told when a URL enters the web view's history.
 */
public interface OnVisitedHistoryListener {
    void onUpdateVisitedHistory(WebView view, String url, boolean isReload);
}
