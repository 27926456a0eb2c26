package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;

import com.nhn.webkit.WebView;

/**
 * Told of a page's title and icons as they arrive.
 */
public interface OnReceivedPageInfoListener {
    void onReceivedTitle(WebView view, String title);

    void onReceivedIcon(WebView view, Bitmap icon);

    void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed);
}
