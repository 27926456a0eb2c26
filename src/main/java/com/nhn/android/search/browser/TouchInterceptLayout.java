/*
 * A FrameLayout that hands both touch interception and touch handling to a TouchHandler, passing
 * along the WebView given at construction, so the handler decides per event whether this layout
 * consumes it; requests to stop intercepting go straight to the parent.
 */
package com.nhn.android.search.browser;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.nhn.webkit.WebView;

public class TouchInterceptLayout extends FrameLayout {

    private TouchHandler touchHandler;
    private WebView webView;

    public TouchInterceptLayout(Context context, WebView webView, TouchHandler handler) {
        super(context);
        this.touchHandler = handler;
        this.webView = webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return this.touchHandler.handleInterceptTouchEvent(webView, e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return this.touchHandler.handleTouchEvent(webView, e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Passes the request up without applying it here, so this layout's own
        // onInterceptTouchEvent keeps being called and still goes through the handler.
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public static interface TouchHandler {
        public abstract boolean handleTouchEvent(WebView webView, MotionEvent e);
        public abstract boolean handleInterceptTouchEvent(WebView webView, MotionEvent e);
    }
}
