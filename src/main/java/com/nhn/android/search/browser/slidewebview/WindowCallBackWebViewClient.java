package com.nhn.android.search.browser.slidewebview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

/**
 * Client of a new window's web view once its page has loaded: when the page starts again, the
 * window is opened once through SlideWindowManager, which hands this web view to the new slide
 * window together with the window request.
 */
public class WindowCallBackWebViewClient extends com.nhn.android.inappwebview.InAppBaseWebViewClient {

    private final com.nhn.webkit.WindowRequest request;
    private Activity containerActivity = null;
    private boolean windowOpened = false;

    public WindowCallBackWebViewClient(com.nhn.webkit.WindowRequest request) {
        super(null);
        this.request = request;
    }

    public void setContainerActivity(Activity activity) {
        this.containerActivity = activity;
        this.mContext = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!windowOpened && containerActivity instanceof FragmentActivity && !containerActivity.isFinishing()) {
            windowOpened = true;
            SlideWindowManager.getInstance().openUrlWithRequest((FragmentActivity) containerActivity, null, request, null);
        }
    }
}
