package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.WebView;

/**
 * Asked before a page submits a form to a URL; true when the listener handled it.
 */
public interface OnFormSubmssionListener {
    boolean onFormSubmission(WebView view, String url);
}
