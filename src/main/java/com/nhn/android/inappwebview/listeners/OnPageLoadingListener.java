/*
 * Callbacks a host implements to observe and steer page loading: intercepting resource requests,
 * overriding URL navigation, and hearing about resource loads, page start and finish, load errors
 * and SSL errors, each with the view involved.
 */
package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;
import android.net.http.SslError;

import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebResourceRequest;
import com.nhn.webkit.WebResourceResponseEx;
import com.nhn.webkit.WebView;

public interface OnPageLoadingListener {
    WebResourceResponseEx shouldInterceptRequest(WebView webView, WebResourceRequest request);

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onLoadResource(WebView webView, String url);

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);
}
