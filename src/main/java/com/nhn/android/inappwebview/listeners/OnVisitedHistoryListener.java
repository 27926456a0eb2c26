package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

/**
 * Told when a URL enters the web view's history (relayed from WebViewClient.doUpdateVisitedHistory).
 */
public interface OnVisitedHistoryListener {
    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
}
