package com.nhn.android.inappwebview;

import android.os.Message;
import android.webkit.WebView;

import com.nhn.webkit.WindowRequest;

/**
 * A page's request to open a window (WebChromeClient.onCreateWindow). setWebView puts the child
 * view into the request's transport and show() sends the message, which opens the window.
 */
public class InAppWindowRequest implements WindowRequest {
    private final boolean mIsDialog;
    private final boolean mIsUserGesture;
    private Message mResultMsg;

    public InAppWindowRequest(boolean isDialog, boolean isUserGesture, Message resultMsg) {
        mIsDialog = isDialog;
        mIsUserGesture = isUserGesture;
        mResultMsg = resultMsg;
    }

    /**
     * False when the request was cancelled or the child is not a platform WebView.
     */
    @Override
    public boolean setWebView(com.nhn.webkit.WebView childView) {
        if (mResultMsg == null || !(childView instanceof WebView)
                || !(mResultMsg.obj instanceof WebView.WebViewTransport)) {
            return false;
        }
        ((WebView.WebViewTransport) mResultMsg.obj).setWebView((WebView) childView);
        return true;
    }

    @Override
    public void show() {
        if (mResultMsg != null) {
            mResultMsg.sendToTarget();
            mResultMsg = null;
        }
    }

    /**
     * Drops the request; the window is not opened.
     */
    @Override
    public void cancel() {
        mResultMsg = null;
    }

    @Override
    public boolean isDialog() {
        return mIsDialog;
    }

    @Override
    public boolean isUserGesture() {
        return mIsUserGesture;
    }
}
