package com.nhn.android.inappwebview.listeners;

import android.os.Message;

import com.nhn.webkit.WebView;

/**
 * Asked before a page posts a form again (WebViewClient.onFormResubmission); true when the
 * listener sent one of the two messages itself.
 */
public interface OnFormSubmssionListener {
    boolean onFormResubmission(WebView view, Message dontResend, Message resend);
}
