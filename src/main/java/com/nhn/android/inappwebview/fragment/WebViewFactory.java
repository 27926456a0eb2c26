/*
 * Builds web views and their clients for one of two engines. create picks the XWalk-based view
 * when WebEngine.isNaverWebView() is true, otherwise the in-app view. The client factories choose
 * by the runtime type of the view they are given, so each client always matches its view's engine.
 * Any view that is not an InAppBaseWebView is cast to XWalkView.
 */
package com.nhn.android.inappwebview.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.InAppBaseWebViewClient;
import com.nhn.android.inappwebview.InAppWebChromeClient;
import com.nhn.android.xwalkview.XWalkChromeClient;
import com.nhn.android.xwalkview.XWalkWebView;
import com.nhn.android.xwalkview.XWalkWebViewClient;
import com.nhn.webkit.WebChromeClient;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebResourceResponse;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;
import com.nhn.webkit.WebViewClient;

import java.io.InputStream;
import java.util.Map;

import org.xwalk.core.XWalkView;

public class WebViewFactory {
    /**
     * Only the XWalk view receives the engine's incognito setting.
     */
    public static WebView create(Context context) {
        WebView webView;

        if (WebEngine.isNaverWebView()) {
            webView = new XWalkWebView(context, WebEngine.getIncognitoMode());
        } else {
            webView = new InAppBaseWebView(context);
        }

        return webView;
    }

    /**
     * Passing a view that is neither InAppBaseWebView nor XWalkView throws ClassCastException at
     * the cast.
     */
    public static WebViewClient createWebViewClient(WebView webView) {
        WebViewClient webViewClient;

        if (webView instanceof InAppBaseWebView) {
            webViewClient = new InAppBaseWebViewClient(null);
        } else {
            webViewClient = new XWalkWebViewClient((XWalkView) webView, null);
        }

        return webViewClient;
    }

    /**
     * Same choice as the single-argument version, then initialises the new client with the given
     * service plugin.
     */
    public static WebViewClient createWebViewClient(WebView webView, WebServicePlugin.IWebServicePlugin servicePlugin) {
        WebViewClient webViewClient;

        if (webView instanceof InAppBaseWebView) {
            webViewClient = new InAppBaseWebViewClient(null);
            ((InAppBaseWebViewClient)webViewClient).init(servicePlugin);
        } else {
            webViewClient = new XWalkWebViewClient((XWalkView) webView, null);
            ((XWalkWebViewClient)webViewClient).init(servicePlugin);
        }

        return webViewClient;
    }

    /**
     * Chrome client type follows the view type, in the same way as the view client factories.
     */
    public static WebChromeClient createWebChromeClient(Context context, WebView webView, Fragment fragment) {
        WebChromeClient webChromeClient;

        if (webView instanceof InAppBaseWebView) {
            webChromeClient = new InAppWebChromeClient(context);
        } else {
            webChromeClient = new XWalkChromeClient((XWalkView) webView, context);
        }

        return webChromeClient;
    }

    public static WebResourceResponse createResourceResponse(String mimeType, String encoding, InputStream data) {
        return null;
    }

    public static WebResourceResponse createResourceResponse(String mimeType, String encoding, InputStream data,
                                                             int statusCode, String reasonPhrase, Map<String, String> headers) {
        return null;
    }
}
