package com.nhn.android.search.lab;

import com.nhn.webkit.WebView;

/**
 * Handed to a feature's controller when the lab page turns the feature on or off, so that the
 * request can be told apart once the manager has answered the page.
 */
public class WebTurnOnListener {
    final FeatureLabManager manager;
    final String featureCode;
    final WebView webView;
    final boolean enabled;
    private boolean handled;

    public WebTurnOnListener(FeatureLabManager manager, String featureCode, WebView webView, boolean enabled) {
        this.manager = manager;
        this.featureCode = featureCode;
        this.webView = webView;
        this.enabled = enabled;
    }

    public static void markHandled(WebTurnOnListener listener) {
        if (listener != null) {
            listener.handled = true;
        }
    }

    public boolean isHandled() {
        return handled;
    }
}
