package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

/**
 * Told when a web view scrolls, over-scrolls or changes size.
 */
public interface OnWebViewScrollChangedListener {
    void onScrollChanged(WebView view, int l, int t, int oldl, int oldt);

    void onSizeChanged(WebView view, int w, int h, int ow, int oh);

    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    /**
     * Told the vertical scroll offset each time the web view computes it.
     */
    void scrollcomputed(int scrollY);
}
