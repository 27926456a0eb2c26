/*
 * Pools WebViews from WebViewFactory in two lists: inUse for views handed out by obtain, spare for
 * views returned by recycle. obtain prefers the most recently recycled spare. Lifecycle calls
 * reach only the inUse views, and clear destroys only the spares.
 */
package com.nhn.android.search.proto;

import android.content.Context;
import android.content.Intent;

import com.nhn.android.baseapi.ControlState;
import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.inappwebview.fragment.WebViewFactory;
import com.nhn.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The web views of the home sections. Pages take a web view when they are shown and give it back
 * when they leave, so only a few exist at a time; all of them follow the host's pause and resume.
 */
public class WebViewSet implements StateControllable {

    private static WebViewSet instance = null;

    private final List<WebView> inUse = new ArrayList<WebView>();
    private final List<WebView> spare = new ArrayList<WebView>();
    private final ControlState controlState = new ControlState(0);

    public static synchronized WebViewSet getInstance() {
        if (instance == null) {
            instance = new WebViewSet();
        }
        return instance;
    }

    public WebView obtain(Context context) {
        // Taking from the end of the list makes reuse last-in, first-out and avoids shifting
        // elements.
        WebView webView = spare.isEmpty() ? WebViewFactory.create(context) : spare.remove(spare.size() - 1);
        inUse.add(webView);
        return webView;
    }

    public void recycle(WebView webView) {
        // A view not handed out by obtain, or one recycled twice, is ignored.
        if (webView != null && inUse.remove(webView)) {
            // Stopping and clearing before pooling keeps the next page from seeing the old page's
            // content.
            webView.stopLoading();
            webView.clearPage();
            spare.add(webView);
        }
    }

    public void clear() {
        // Views still in use are neither destroyed nor removed; they can still be recycled later
        // into the emptied spare list.
        for (WebView webView : spare) {
            webView.destroy();
        }
        spare.clear();
    }

    @Override
    public void finish() {
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public ControlState getState() {
        return controlState;
    }

    @Override
    public void onResume() {
        for (WebView webView : inUse) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        for (WebView webView : inUse) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        clear();
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
