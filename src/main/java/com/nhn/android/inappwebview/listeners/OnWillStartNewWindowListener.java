/*
 * Single callback deciding about a new window for a URL.
 */
package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

public interface OnWillStartNewWindowListener {
    public boolean onWillStartNewWindow(WebView view, String url);
}
