/*
 * Wraps one WebView from WebViewFactory that always loads the same URL, and listens to the
 * window's scroll changes while attached. Each change in the page's native scroll position is
 * passed on to the LightMainCallback, the top-button listener and the header controller. loadTime,
 * which page changes reset, decides when the home should call refreshPage again.
 */
package com.nhn.android.search.proto;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.nhn.android.inappwebview.fragment.WebViewFactory;
import com.nhn.webkit.WebView;

/**
 * The web view of the light home. It loads the light main page and turns the page's scrolling
 * into header, top-button and scroll callbacks.
 */
public class LightWebController extends FrameLayout {

    /** A page older than this is reloaded when the home asks for it. */
    private static final long RELOAD_INTERVAL_MS = 10 * 60 * 1000L;

    private final String url;
    /**
     * This callback is called without a null check, so a non-null one is required.
     */
    private final LightMainCallback scrollCallback;
    private final MainTopButton.ScrollChangedListener scrollChangedListener;
    private ContentHeaderController headerController;

    private WebView webView;
    private int lastScrollY = 0;
    private long loadTime = 0;
    /**
     * Starts at -1 until the first onPageChanged, so that first call also clears loadTime.
     */
    private int pageIndex = -1;

    /**
     * The view tree reports scrolls of any view in the window, so unchanged positions are filtered
     * out below.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollObserver = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (webView == null) {
                return;
            }
            int scrollY = webView.getNativeScrollY();
            if (scrollY == lastScrollY) {
                return;
            }
            boolean up = scrollY < lastScrollY;
            lastScrollY = scrollY;
            // Reaching the top wins over direction: going from 300 to 0 is an upward move but
            // reports onScrollToTop, not onScrollUp. The header still gets onScrolled(0, true).
            if (scrollY <= 0) {
                scrollCallback.onScrollToTop();
            } else if (up) {
                scrollCallback.onScrollUp();
            } else {
                scrollCallback.onScrollDown();
            }
            if (scrollChangedListener != null) {
                scrollChangedListener.onScrollChanged(webView, scrollY);
            }
            if (headerController != null) {
                headerController.onScrolled(scrollY, up);
            }
        }
    };

    public LightWebController(AbsHomeFragment fragment, View.OnTouchListener touchListener, LightMainCallback scrollCallback,
                              MainTopButton.ScrollChangedListener scrollChangedListener, PageListener pageListener,
                              String url, ContentHeaderController headerController) {
        super(fragment.getActivity());
        this.url = url;
        this.scrollCallback = scrollCallback;
        this.scrollChangedListener = scrollChangedListener;
        this.headerController = headerController;

        webView = WebViewFactory.create(getContext());
        View view = webView.getThis();
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (touchListener != null) {
            webView.setOnTouchListener(touchListener);
        }
        // Loading in the constructor sets loadTime, so a fresh controller does not need a reload.
        refreshPage();
    }

    public WebView getWebView() {
        return webView;
    }

    public void setContentHeaderController(ContentHeaderController headerController) {
        this.headerController = headerController;
    }

    public void refreshPage() {
        if (webView == null) {
            return;
        }
        // Starting again from 0 makes the first scroll of the new page compare against the top.
        lastScrollY = 0;
        loadTime = System.currentTimeMillis();
        webView.loadUrl(url);
    }

    public boolean needsReload() {
        // A loadTime of 0 means nothing has loaded since the last page change. Otherwise a page
        // loaded at time t is stale from t plus 600001 ms.
        return loadTime == 0 || System.currentTimeMillis() - loadTime > RELOAD_INTERVAL_MS;
    }

    /**
     * Remembers which multi-webview page is current; a new page means the home page may be stale.
     */
    public void onPageChanged(int pageIndex) {
        // Repeated calls with the same index keep loadTime.
        if (this.pageIndex != pageIndex) {
            this.pageIndex = pageIndex;
            loadTime = 0;
        }
    }

    /**
     * The hack banner covers the page, so the page stops and goes back to the top first.
     */
    public void prepareHackBanner() {
        if (webView != null) {
            webView.stopLoading();
            webView.scrollTo(0, 0);
        }
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onResumed() {
        // Only a page resting at the top gets its header back, without animation; a scrolled page
        // keeps the header state it had.
        if (headerController != null && lastScrollY <= 0) {
            headerController.showHeader(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is tied to attachment, so a detached controller no longer receives scroll
        // events from the window it left.
        getViewTreeObserver().addOnScrollChangedListener(scrollObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollObserver);
        super.onDetachedFromWindow();
    }
}
