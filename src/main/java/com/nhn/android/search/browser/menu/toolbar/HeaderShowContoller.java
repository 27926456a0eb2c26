/*
 * Subclasses decide in adjustHeaderShow what showing or hiding means, and can call adjustShowImpl,
 * which tells the WebView to show or hide its title bar and remembers the state. Touches reach
 * track through both the intercept handler and the normal handler. Both return false, so the
 * WebView still scrolls. A move more than four times the touch slop from the down point decides
 * once per gesture.
 */
package com.nhn.android.search.browser.menu.toolbar;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.nhn.android.search.browser.BrowserTitleBar;
import com.nhn.webkit.WebView;

/**
 * Shows the page's title bar when the user drags the page down and hides it on a drag up. Each
 * drag decides once, through adjustHeaderShow (1 show, 0 hide); reset starts a new decision.
 */
public abstract class HeaderShowContoller {

    private final int touchSlop;
    private BrowserTitleBar titleBar;
    private WebView webView;
    private float downY;
    private boolean decided = false;
    private boolean headerShown = true;

    public HeaderShowContoller(Activity activity) {
        // Four times the system slop: for example, a slop of 8 px gives a 32 px threshold before
        // anything is decided.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop() * 4;
    }

    protected abstract void adjustHeaderShow(int nFlag);

    public void setViews(BrowserTitleBar titleBar, WebView webView) {
        this.titleBar = titleBar;
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void reset() {
        decided = false;
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    /**
     * Shows (nFlag != 0) or hides the title bar. Returns true when that changed anything.
     */
    protected boolean adjustShowImpl(int nFlag) {
        boolean show = nFlag != 0;
        // With no WebView, or no change from the remembered state, the call returns false, so
        // repeated calls with the same flag do nothing.
        if (webView == null || show == headerShown) {
            return false;
        }
        headerShown = show;
        webView.showTitleBar(show);
        return true;
    }

    public boolean handleInterceptTouchEvent(WebView webView, MotionEvent e) {
        track(e);
        return false;
    }

    public boolean handleTouchEvent(WebView webView, MotionEvent e) {
        track(e);
        return false;
    }

    private void track(MotionEvent e) {
        switch (e.getActionMasked()) {
        // Each new touch starts a fresh decision, as reset does.
        case MotionEvent.ACTION_DOWN:
            downY = e.getY();
            decided = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Without a title bar set, no decision is made and the gesture stays open.
            if (!decided && titleBar != null) {
                float dy = e.getY() - downY;
                // A positive dy is a downward finger move, so dragging down shows the bar and
                // dragging up hides it.
                if (dy > touchSlop) {
                    decided = true;
                    adjustHeaderShow(1);
                } else if (dy < -touchSlop) {
                    decided = true;
                    adjustHeaderShow(0);
                }
            }
            break;
        default:
            break;
        }
    }
}
