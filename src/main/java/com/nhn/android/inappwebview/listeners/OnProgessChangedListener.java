package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

/**
 * Told how far a page has loaded, 0 to 100.
 */
public interface OnProgessChangedListener {
    void onProgressChanged(WebView view, int newProgress);
}
