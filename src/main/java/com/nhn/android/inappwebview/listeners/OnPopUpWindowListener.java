/*
 * Callbacks for a page's requests to open a new window and to close a window.
 */
package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;
import com.nhn.webkit.WindowRequest;

public interface OnPopUpWindowListener {

    boolean onCreateWindow(WebView webView, WindowRequest windowRequest);

    void onCloseWindow(WebView webView);
}
