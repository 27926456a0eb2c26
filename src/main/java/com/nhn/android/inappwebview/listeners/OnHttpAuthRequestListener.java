package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.HttpAuthHandler;
import com.nhn.webkit.WebView;

/**
 * Told when a page asks for HTTP authentication; answer through the handler.
 */
public interface OnHttpAuthRequestListener {
    void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
}
