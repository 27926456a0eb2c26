package com.nhn.webkit;

/**
 * The page-event client that a WebView of this package takes; the concrete client adds the
 * listeners it dispatches to.
 */
public interface WebViewClient {

    /**
     * Releases the client's listeners when its web view goes away.
     */
    void finish();
}
