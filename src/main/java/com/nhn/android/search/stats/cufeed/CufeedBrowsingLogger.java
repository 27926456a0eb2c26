/*
 * Turns web view callbacks and activity lifecycle events into calls on a BrowsingLogManager owned
 * by this instance. A page start outside search-result and tracking URLs ends the current browsing
 * record and starts a new one. Page finish, errors and progress events are forwarded as they come.
 * Pause and resume are paired through the paused flag, and logs are saved on stop and destroy only
 * for an InAppBrowserActivity. Each forwarded manager call catches and prints its own errors.
 */
package com.nhn.android.search.stats.cufeed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;

import com.nhn.android.inappwebview.listeners.OnWebViewCallBackForLogging;
import com.nhn.android.log.Logger;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;
import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebResourceRequest;
import com.nhn.webkit.WebResourceResponseEx;
import com.nhn.webkit.WebView;

public class CufeedBrowsingLogger implements OnWebViewCallBackForLogging {

    Activity activity = null;


    BrowsingLogManager browsingInfo;

    public CufeedBrowsingLogger(Activity activity) {
        this.activity = activity;
        browsingInfo = new BrowsingLogManager();
    }

    /**
     * A URL counts as a search result when its p__g query parameter is n__w or f__w.
     */
    private boolean isSearchResultUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String p_g = uri.getQueryParameter("p__g");
            if ("n__w".equals(p_g) || "f__w".equals(p_g)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches either tracking host anywhere in the string; url must not be null.
     */
    private boolean isTrackingUrl(String url) {
        return url.indexOf("//cc.search.example/") >=0 || url.indexOf("//cr.search.example/") >=0;
    }

    /**
     * Builds a label for log lines. In-app browser activities share one name, slide windows are
     * told apart by hash code, and other activities use their local class name.
     */
    private String getActivityName() {
        String name;
        if (activity instanceof InAppBrowserActivity) {
            name = "inappA";
        } else if (activity instanceof SlideWindowActivity) {
            name = "slideA_"+ activity.hashCode();
        } else {
            name = activity.getLocalClassName();
        }
        return name;
    }

    public void onStop() {
        Logger.d("CufeedBrowsingLogMananger", "");
        Logger.d("CufeedBrowsingLogMananger", getActivityName()+"=======onStop=======");
        try {
            // Logs are saved on stop only for the in-app browser.
            if (activity instanceof InAppBrowserActivity) {
                browsingInfo.saveLogs();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        try {
            browsingInfo.handleError();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onProgress(int cmd) {
        try {
            browsingInfo.recordEvent(cmd);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /*
     * Activity 나 Frag 가 paused 또는 stopped 되었을때 실행 되는 것들
     */
    private boolean paused;
    /**
     * Sets paused so the next onResume calls resume; the parameters are not used.
     */
    public void onPaused(Activity activity, WebView webview) {
        Logger.d("CufeedBrowsingLogMananger", "");
        Logger.d("CufeedBrowsingLogMananger", getActivityName()+"=======onPaused=======");
        try {
            paused = true;
            browsingInfo.pause();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /*
     * Activity 나 Frag 가 destroy 될때 실행 되는 것들
     */
    public void onDestroy() {
        Logger.d("CufeedBrowsingLogMananger", "");
        Logger.d("CufeedBrowsingLogMananger", getActivityName()+"=======onDestroy=======");
        try {
            browsingInfo.endBrowsing();
            if (activity instanceof InAppBrowserActivity) {
                browsingInfo.saveLogs();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }



    /*
     * Activity 나 Frag 가 resum될때 실행 되는 것들
     */
    public void onResume(Activity activity, WebView v) {
        Logger.d("CufeedBrowsingLogMananger", "");
        Logger.d("CufeedBrowsingLogMananger", getActivityName()+"=======onResume=======");
        try {
            // Resume is forwarded only after a recorded pause, so an onResume without a prior
            // pause does nothing.
            if (paused) {
                paused = false;
                browsingInfo.resume();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onLoadResource(WebView webview, String url) {

    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        Logger.d("CufeedBrowsingLogMananger", "");
        Logger.d("CufeedBrowsingLogMananger", getActivityName()+"=======onPageFinished=======");
        try {
            browsingInfo.finishBrowsing(webview);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        Logger.d("CufeedBrowsingLogMananger", "");
        Logger.d("CufeedBrowsingLogMananger", getActivityName()+"=======onpageStarted=======, url="+ url);
        try {
            // Empty or null URLs skip the filters and still restart browsing. Only non-empty
            // search-result or tracking URLs are ignored, and they leave the current record open.
            if (TextUtils.isEmpty(url) == false) {
                if (isSearchResultUrl(url) || isTrackingUrl(url)) {
                    return;
                }
            }
            // Ending before starting closes the previous page's record, so each counted navigation
            // begins a fresh one.
            browsingInfo.endBrowsing();

            browsingInfo.startBrowsing(this.activity, webview, url);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        try {
            browsingInfo.handleError();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Both methods return fixed values, so this listener does not change loading.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        return false;
    }

	@Override
	public WebResourceResponseEx shouldInterceptRequest(WebView webview,
			WebResourceRequest request) {
		return null;
	}
}
