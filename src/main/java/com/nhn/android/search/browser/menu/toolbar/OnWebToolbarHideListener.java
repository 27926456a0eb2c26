/*
 * Decides when the browser's bars hide and reappear as the web view scrolls, resizes and loads
 * pages. Scroll and size callbacks switch auto-hide on ToolbarFlags. Show and hide requests are
 * posted as messages carrying a scroll value and a flag to a handler cached at initialize or taken
 * from ToolbarFlags. Each hide request schedules a delayed message two seconds later, which the
 * next hide request or a page load cancels. Touch events from TouchInterceptLayout go to
 * HeaderShowContoller. initialize must run first, since it supplies parentView and hands the views
 * to both helpers.
 */
package com.nhn.android.search.browser.menu.toolbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;
import com.nhn.android.inappwebview.listeners.ToolbarHideTrigger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserTitleBar;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.TouchInterceptLayout;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.ui.home.SearchMainActivity;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

public class OnWebToolbarHideListener implements OnWebViewScrollChangedListener, TouchInterceptLayout.TouchHandler {
    protected static int ID = 1208070817;

    /**
     * Single-bit values 1, 2, 4 and 8 that can be OR-ed together.
     */
    public static int FLAG_1 = 1;
    public static int FLAG_2 = 1 << 1;
    public static int FLAG_4 = 1 << 2;
    public static int FLAG_8 = 1 << 3;

    /**
     * Part kept hidden by a window that asked for a fixed header (see setHeaderOffset).
     */
    public static final int TOOLBAR_HIDE_FLAG = ToolbarFlags.TOOLBAR;

    protected View headerView = null;
    protected View footerView = null;
    protected View parentView = null;
    protected View secondaryView = null;
    protected WebView webView = null;
    protected ToolbarHideTrigger hideTrigger = null;

    protected ActivityType activityType;
    protected Activity activity = null;

    /**
     * Set by onSizeChanged while the web view is much shorter than before. sendScrollMessage and
     * sendHideMessage then do nothing, and auto-hide changes skip the controller.
     */
    protected boolean suppressHide = false;
    protected boolean isFullscreen = false;
    /**
     * True from a page load until scrollcomputed sees a position above 2 px.
     */
    protected boolean isAtTop = true;

    /**
     * Pixel height of the title bar resource, used as the yardstick for scroll and resize checks.
     */
    protected final int titleBarHeight;
    protected int screenHeight = 0;

    protected Handler handler = null;

    protected ToolbarFlags toolbarController;
    protected HeaderShowContoller headerShowController;

    protected int lastScrollPosition = -1;
    protected int scrollOffset = 0;
    protected int scrollDirection = 1;

    /**
     * The last choice made by enableAutoHide or disableAutoHide, kept even when suppressHide
     * blocked the controller call, so onSizeChanged can restore it when the view grows back.
     */
    protected boolean savedHideState;
    /**
     * Stays -1 until scrollcomputed runs; restoreScrollState replays it.
     */
    protected int lastScrollComputed = -1;

    /**
     * The host activity's class picks activityType, which is null for any other host. The header
     * controller subclass sends header changes to adjustShowImpl and returns focus to the web view
     * when that returns true.
     */
    public OnWebToolbarHideListener(Activity activity) {
        this.activity = activity;
        if(this.activity instanceof InAppBrowserActivity){
            activityType = ActivityType.INAPP;
        }
        else if(this.activity instanceof SlideWindowActivity){
            activityType = ActivityType.TWO_WINDOW;
        }
        else if(this.activity instanceof SearchMainActivity){
            activityType = ActivityType.GNB;
        }
        else{
            activityType = null;
        }

        titleBarHeight =
                activity.getResources().getDimensionPixelSize(R.dimen.titlebar_height);


        this.toolbarController = new ToolbarFlags();

        headerShowController = new HeaderShowContoller(activity) {

            @Override
            protected void adjustHeaderShow(int nFlag) {
                if (adjustShowImpl(nFlag)) {
                    WebView webView = getWebView();
                    if (webView != null) {
                        webView.requestFocus();
                    }
                }
            }

        };
    }

    public void setHeaderOffset(int offset) {
        this.toolbarController.setHeaderOffset(offset);
    }

    /**
     * A page with its own floating bar at the bottom asks for the floating views that ride on the
     * toolbar to sit margin dp above the bottom.
     */
    public void setBottomMargin(int margin) {
        this.toolbarController.setBottomMargin(margin);
    }

    /**
     * Show path: resets the header controller, then posts message 4 carrying scrollY and the flag.
     * Requests are dropped while suppressed or fullscreen. An exception from the handler lookup is
     * printed and the request is dropped.
     */
    public void sendScrollMessage(int scrollY, int immediate) {
        if (suppressHide || isFullscreen) {
            return;
        }

        headerShowController.reset();
        try {
            Message scrollMsg = Message.obtain(getHandler(), 4, scrollY, immediate);
            scrollMsg.sendToTarget();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removing first keeps at most one delayed message 8 pending.
     */
    protected void scheduleHideDelayed(long delay) {
        removeHideMessages();
        try {
            getHandler().sendEmptyMessageDelayed(8, delay);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollViews(View topView, View bottomView) {
        if(this.toolbarController != null) {
            this.toolbarController.setScrollViews(topView, bottomView);
        }
    }

    public void initialize(View headerView, View footerView, View parentView, View secondaryView,
            ToolbarHideTrigger hideTrigger, WebView webView) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.parentView = parentView;
        this.secondaryView = secondaryView;
        this.hideTrigger = hideTrigger;
        this.webView = webView;

        // The handler is cached after ToolbarFlags is initialized; until then getHandler asks
        // ToolbarFlags on each call.
        this.toolbarController.initialize(activity, parentView, secondaryView, webView);

        // footerView is cast to BrowserTitleBar, so a footer of another type fails here.
        this.headerShowController.setViews((BrowserTitleBar) (footerView), webView);

        try {
            handler = getHandler();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entering fullscreen hides the web view's title bar and posts a show with flag 0 before
     * isFullscreen becomes true, because sendScrollMessage drops requests once it is set. Leaving
     * fullscreen restores the title bar only when there is no footer view.
     */
    public void setFullscreen(WebView webView, boolean fullscreen) {
        if (fullscreen) {
            webView.showTitleBar(false);
            showToolbarImmediately();
        }
        else if (footerView == null) {
            webView.showTitleBar(true);
        }

        isFullscreen = fullscreen;
    }

    public void setToolbarVisible(boolean visible) {
        if (visible) {
            hideToolbarFor(ToolbarFlags.VISIBILITY_REQUEST);
        }
        else {
            showToolbarFor(ToolbarFlags.VISIBILITY_REQUEST);
        }
    }

    public boolean isHidden() {
        return (toolbarController.getFlags() & ToolbarFlags.HIDE_STATE) != ToolbarFlags.HIDE_STATE;
    }

    @Override
    public boolean handleTouchEvent(WebView webView, MotionEvent motionEvent) {
        return headerShowController.handleTouchEvent(webView, motionEvent);
    }

    public void setHeaderVisibility(int visible) {
        if(this.toolbarController != null) {
            this.toolbarController.setHeaderVisibility(visible);
        }
    }

    /**
     * Posts message 3 with scrollY and the flag, then message 8 two seconds later; each call
     * restarts that two-second delay.
     */
    protected void sendHideMessage(int scrollY, int immediate) {
        if (suppressHide || isFullscreen) {
            return;
        }

        try {
            Message scrollMsg = Message.obtain(getHandler(), 3, scrollY, immediate);
            scrollMsg.sendToTarget();
            scheduleHideDelayed(2000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHeaderLocked(boolean locked) {
        if(this.toolbarController != null) {
            this.toolbarController.setHeaderLocked(locked);
        }
    }

    public boolean isShowing() {
        return (this.toolbarController.getFlags() & ToolbarFlags.SHOW_STATE) != ToolbarFlags.SHOW_STATE;
    }

    @Override
    public boolean handleInterceptTouchEvent(WebView webView, MotionEvent motionEvent) {
        return headerShowController.handleInterceptTouchEvent(webView, motionEvent);
    }

    /**
     * Sends 0 as the scroll value and the flag in the second argument; showToolbarImmediately
     * passes flag 0.
     */
    public void showToolbarFor(int nFlag) {
        this.sendScrollMessage(0, nFlag);
    }

    /**
     * With a 96 px title bar, a page whose maximum scroll is 80 px gives false.
     */
    public boolean canScroll() {
        return this.webView.getMaxScroll() > titleBarHeight;
    }

    /**
     * The threshold is 10% of screen height: with 2000 px, only positions above 200 count.
     */
    protected boolean isScrolledPastThreshold(int scrollPos, int screenHeight) {
        return scrollPos > screenHeight * .1f;
    }

    public void hideToolbarFor(int nFlag) {
        this.sendHideMessage(0, nFlag);
    }

    public boolean isHeaderShown() {
        if (headerShowController == null) {
            return false;
        }

        return headerShowController.isHeaderShown();
    }

    /**
     * Prefers the handler cached in initialize, otherwise asks ToolbarFlags; it throws only if
     * toolbarController is null.
     */
    protected Handler getHandler() throws NullPointerException {
        Handler result = handler;

        if (result == null) {
            if (toolbarController != null) {
                result = toolbarController.getHandler();
            }
            else {
                throw new NullPointerException();
            }

        }

        return result;
    }

    public void showToolbarImmediately() {
        this.showToolbarFor(0);
    }

    public void hideToolbarImmediately() {
        this.hideToolbarFor(0);
    }

    protected void removeHideMessages() {
        try {
            getHandler().removeMessages(8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns auto-hide off, cancels a pending delayed hide, and reposts message 7 after 110 ms
     * after removing any earlier one, so rapid loads leave a single one pending. Unlike the other
     * senders, it does not catch a handler lookup failure.
     */
    public void onPageLoadStart() {
        isAtTop = true;
        disableAutoHide();
        removeHideMessages();

        getHandler().removeMessages(7);
        getHandler().sendEmptyMessageDelayed(7, 110L);
        headerShowController.reset();
    }

    /**
     * The controller is switched on only when not suppressed and the user setting allows
     * auto-hide. savedHideState becomes true in every case, so the choice survives until
     * suppression ends.
     */
    public void enableAutoHide() {
        if (toolbarController != null && !suppressHide
                && CustomToolbarData.getInstance().isToolbarAutoHideEnabled()) {
            this.toolbarController.setAutoHideEnabled(true);
        }

        savedHideState = true;
    }

    public void disableAutoHide() {
        if (toolbarController != null
                && !suppressHide) {
            this.toolbarController.setAutoHideEnabled(false);
        }

        savedHideState = false;
    }

    /**
     * Replays the last position through scrollcomputed, which decides auto-hide again and stores
     * the position again. A stored -1 means no position was seen and leads to disabling.
     */
    public void restoreScrollState() {
        if (CustomToolbarData.getInstance().isToolbarAutoHideEnabled()) {
            int scrollComputed = lastScrollComputed;
            lastScrollComputed = -1;
            this.scrollcomputed(scrollComputed);
        }
        else {
            disableAutoHide();
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

    }

    /**
     * screenHeight is read on first use and read again while it is still 0. Only the engine
     * checked below lets raw scroll events decide auto-hide: more than 3 px enables it, and 3 or
     * less disables it.
     */
    @Override
    public void onScrollChanged(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (screenHeight == 0) {
            screenHeight = activity.getWindow().getDecorView().getHeight();
        }
        if (WebEngine.isNaverWebView()) {
            if (scrollY > 3) {
                this.enableAutoHide();
            }
            else {
                disableAutoHide();
            }
        }
    }

    /**
     * Only height changes at an unchanged width are handled. A drop larger than both parentView's
     * height and two title bars shows the toolbar, unlocks the header and suspends auto-hide; with
     * a 96 px bar the drop must also exceed 192 px. Growth beyond parentView's height undoes this
     * and restores the saved choice.
     */
    @Override
    public void onSizeChanged(final WebView webView, int width, int height, int prevWidth, int prevHeight) {
        if (width != prevWidth) {
            return;
        }

        if ((prevHeight - height) > parentView.getHeight() && (prevHeight - height) > titleBarHeight * 2) {
            if (footerView != null) {
                webView.showTitleBar(false);
            }

            setHeaderLocked(false);
            showToolbarImmediately();

            // disableAutoHide overwrites savedHideState, so it is saved and put back around the
            // call.
            boolean savedState = savedHideState;
            disableAutoHide();
            savedHideState = savedState;
            // Set only after the show request above, which would otherwise be dropped.
            suppressHide = true;


            try {
                if (FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
                    // A missing view or a context that is not an Activity is caught by the
                    // Throwable handler below.
                    View naveriLayout = ((Activity) webView.getContext()).findViewById(R.id.inapp_naveri_info);
                    naveriLayout.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if ((height - prevHeight) > parentView.getHeight()) {
            // Cleared first so the hide request below is not dropped.
            suppressHide = false;
            setHeaderLocked(true);
            hideToolbarImmediately();
            if (savedHideState) {
                enableAutoHide();
            }
            else {
                disableAutoHide();
            }

            if (FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the info layout again only if the fragment resumed more than 500
                        // ms ago; posting runs the check after the current message.
                        if (System.currentTimeMillis() - ((InAppBrowserFragment)webView.getWebViewContainer()).getLastResumeTime() > 500) {
                            View naveriLayout = ((Activity)webView.getContext()).findViewById(R.id.inapp_naveri_info);
                            naveriLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the position for restoreScrollState, clears isAtTop past 2 px, and enables auto-hide
     * beyond 10% of screen height, otherwise disabling it. While screenHeight is 0, any positive
     * position passes the threshold.
     */
    @Override
    public void scrollcomputed(int scrollPos) {
        lastScrollComputed = scrollPos;
        if (screenHeight == 0) {
            screenHeight = activity.getWindow().getDecorView().getHeight();
        }

        if (isAtTop && scrollPos > 2) {
            isAtTop = false;
        }

        if (isScrolledPastThreshold(scrollPos, screenHeight)) {
            this.enableAutoHide();
        }
        else {
            disableAutoHide();
        }
    }
}
