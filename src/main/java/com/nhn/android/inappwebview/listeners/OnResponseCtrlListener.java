/*
 * Hooks for returning a replacement for a resource URL and for seeing the response headers
 * received for a request.
 */
package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebResourceRequest;
import com.nhn.webkit.WebResourceResponse;
import com.nhn.webkit.WebView;

public interface OnResponseCtrlListener {

    String shouldOverrideResourceURL(WebView webView, String url);

    void onReceivedResponseHeaders(WebView webView, WebResourceRequest request, WebResourceResponse response);

}
