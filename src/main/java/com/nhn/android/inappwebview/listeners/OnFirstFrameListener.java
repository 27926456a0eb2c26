package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

/**
 * Told when a web view has drawn the first frame of a page.
 */
public interface OnFirstFrameListener {
    void onFirstFrame(WebView view);
}
