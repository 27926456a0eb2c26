/*
 * Callbacks for full-screen toggling and focus requests from a view.
 */
package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

public interface OnScreenChangeListener {
    void onFullscreenToggled(WebView webView, boolean onFullscreen);
    void onRequestFocus(WebView webView);
}
