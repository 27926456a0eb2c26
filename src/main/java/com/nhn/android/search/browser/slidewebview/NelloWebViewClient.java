package com.nhn.android.search.browser.slidewebview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Client of a web view that loads a new window's page before the window is on screen. It reports
 * the loading state through dismissLoadingLayout (true when a page starts, false when it has
 * finished) and hands store links (market://) to setMarket instead of loading them.
 */
public class NelloWebViewClient extends com.nhn.android.inappwebview.InAppBaseWebViewClient {

    public NelloWebViewClient(Activity activity) {
        super(activity);
    }

    protected void setMarket(String market) {
    }

    protected void dismissLoadingLayout(boolean isLoading) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("market://")) {
            setMarket(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        dismissLoadingLayout(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissLoadingLayout(false);
    }
}
