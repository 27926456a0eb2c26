/*
 * Tracks the open slide-window activities and starts new ones, either for a plain URL or for a
 * window request raised by a page. openWindow launches SlideWindowActivity in most cases, putting
 * the URL, referer and flags in the intent and the request on the application object. A child
 * request that fails the engine check instead gets a web view built here and attached to the
 * request. addWindow, removeWindow and updateWindows keep each window's slide state equal to its
 * index in the list.
 */
package com.nhn.android.search.browser.slidewebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.nhn.android.inappwebview.fragment.WebViewFactory;
import com.nhn.android.search.SearchApplication;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;
import com.nhn.webkit.WindowRequest;

import java.util.ArrayList;

public class SlideWindowManager {

    /**
     * Created by getInstance on its first call; the constructor is public, so other instances can
     * still be made apart from this one.
     */
    private static SlideWindowManager instance = null;
    /**
     * Windows in the order they were added; a window's index here is the slide state that
     * updateWindows gives it.
     */
    private ArrayList<SlideWindowActivity> windows = new ArrayList<SlideWindowActivity>();
    /**
     * Built by showWindowRequest; the next openWindow that launches an activity moves it into
     * SlideWebViewFragment.sharedWebView and clears this field.
     */
    private WebView webView;
    private String refererUrl;
    /**
     * Set only on the else branch of openWindow, before showWindowRequest runs, so the client
     * swapped in by dismissLoadingLayout gets the right container activity.
     */
    private FragmentActivity activity;


    public SlideWindowManager() {
        super();
    }

    public static SlideWindowManager getInstance() {
        if (instance == null) instance = new SlideWindowManager();
        return instance;
    }

    // Lollipop 미만이거나 웹뷰가 없으면 Chrome 버전을 확인하지 않는다.
    private boolean isChromeVersionSupported(WebView view) {
        // Gives false only when all three hold: Lollipop or later, a view passed in, and
        // isChromeOverVersion(43) false; a null view always gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != view && !view.isChromeOverVersion(43)) return false;
        else return true;
    }

    private boolean showWindowRequest(final WindowRequest request, Context context) {
        webView = WebViewFactory.create(context);
        webView.setWebViewClient(new NelloWebViewClient((Activity) context) {

            @Override
            protected void setMarket(String market) {
            }

            @Override
            protected void dismissLoadingLayout(boolean isLoading) {
                // After loading ends, switch to a client bound to this request and reload, so the
                // page runs again under the new client.
                if (!isLoading) {
                    WindowCallBackWebViewClient client = new WindowCallBackWebViewClient(request);
                    client.setContainerActivity((Activity) activity);
                    webView.setWebViewClient(client);
                    webView.reload();
                }
            }
        });
        boolean isPopup = false;
        if (request != null) {
            // setWebView decides whether the request is shown as a popup; show is called only
            // then, and the same flag is returned.
            isPopup = request.setWebView((WebView) webView.getThis());
            if (isPopup) {
                request.show();
            }
        }
        return isPopup;
    }

    public int addWindow(SlideWindowActivity win) {
        boolean isSucess = false;
        if (windows != null) {
            isSucess = windows.add(win);
        }
        int ret = -1;
        // indexOf finds the first match, so adding the same activity twice returns its earlier
        // index; adding to an empty list returns 0.
        if (isSucess) ret = windows.indexOf(win);
        return ret;
    }

    public void closeWindow(int position) {
        if (windows != null) {
            SlideWindowActivity activity = windows.get(position);
            activity.closeSlideWindow();
        }
    }

    public void openUrl(FragmentActivity activity, String url) {
        openWindow(activity, null, null, url, false, null);
    }

    public void openUrlWithRequest(FragmentActivity activity, String referer, WindowRequest request, WebView niWebView) {
        openWindow(activity, referer, request, null, true, niWebView);
    }

    /***
     *
     * @param niWebView    Chrome 버전 확인에 쓰는 웹뷰
     */
    public void openWindow(FragmentActivity activity, String referer, WindowRequest request, String url, boolean childWebView, WebView niWebView) {

        // Only a child web view request that fails the engine check, while
        // WebEngine.isNaverWebView() is false, reaches the else branch; openUrl always passes
        // false for childWebView, so it always launches.
        if (isChromeVersionSupported(niWebView) || WebEngine.isNaverWebView() || !childWebView) {
            this.activity = null;
            this.refererUrl = null;
            if (webView != null) {
                // Hands a web view left by an earlier showWindowRequest to the fragment through
                // the static field.
                SlideWebViewFragment.sharedWebView = this.webView;
                this.webView = null;
            }

            if (request != null) {
                ((SearchApplication) activity.getApplication()).webWindowRequest = request;
            }
            Intent intent = new Intent(activity, SlideWindowActivity.class);

            if (url != null) {
                intent.setData(Uri.parse(url));
                intent.putExtra("EXTRA_URL", url);
            }
            // When the caller is itself a slide window, SINGLE_TOP is left off, so another slide
            // window is stacked on top.
            if (!(activity instanceof SlideWindowActivity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            if (!TextUtils.isEmpty(referer))
                intent.putExtra("refererUrl", referer);
            intent.putExtra("is_fixheader", true);
            intent.putExtra("CHILD_WEBVIEW", childWebView);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else {
            // 네이버 웹뷰가 아니고 Chrome 43 미만에서 새 창을 요청하면 직접 만든 웹뷰를 요청에 붙인다.
            this.activity = activity;
            this.refererUrl = referer;
            showWindowRequest(request, activity);
        }
    }

    public int getWindowCount() {
        int count = 0;

        if (windows != null) count = windows.size();
        return count;
    }

    public boolean removeWindow(SlideWindowActivity activity) {
        boolean isSuc = windows.contains(activity);
        if (isSuc) {
            // With exactly three windows, removing index 0 or 1 shifts later windows down, so
            // their states are renumbered; for example, [A,B,C] minus B gives [A,C] and C gets
            // state 1. Removing index 2, or removing at any other size, does no renumbering here.
            if (windows.size() == 3) {
                if (windows.indexOf(activity) < 2) {
                    isSuc = windows.remove(activity);
                    updateWindows();
                } else isSuc = windows.remove(activity);
            } else isSuc = windows.remove(activity);

        }
        return isSuc;
    }

    public void updateWindows() {
        if (windows != null && windows.size() > 0) {
            for (int i = 0; i < windows.size(); i++) {
                windows.get(i).setSlideState(i);
                windows.get(i).refreshTitleWidth();
            }
        }

    }
}
