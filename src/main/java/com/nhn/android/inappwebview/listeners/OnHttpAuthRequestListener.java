package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.HttpAuthHandler;
import com.nhn.webkit.WebView;

/**
 * Told when a page asks for HTTP authentication (answer through the handler) or for an account sign-in.
 */
public interface OnHttpAuthRequestListener {
    void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    /**
     * A page asks the user to sign in to an account (WebViewClient.onReceivedLoginRequest).
     */
    void onReceivedLoginRequest(WebView view, String realm, String account, String args);
}
