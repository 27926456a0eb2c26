/*
 * Sends each platform WebViewClient callback on to the listener fields, and the views it receives
 * are cast to com.nhn.webkit.WebView, so every view using this client must implement that
 * interface. Where both are set, the logging callback is told first and cannot change the result.
 * The page-loading listener comes next, and then the platform default. For URL overrides the login
 * handler runs before the page listener, and UriActionRunner runs after it. For load errors, SSL
 * errors, HTTP auth and form resubmission, a set listener replaces the platform default. It must
 * then answer the wrapped handler or message itself.
 */
package com.nhn.android.inappwebview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.inappwebview.fragment.RendererCrashManager;
import com.nhn.android.inappwebview.listeners.OnFormSubmssionListener;
import com.nhn.android.inappwebview.listeners.OnHttpAuthRequestListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnVisitedHistoryListener;
import com.nhn.android.inappwebview.listeners.OnWebViewCallBackForLogging;
import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.webkit.UrlHelper;
import com.nhn.webkit.WebResourceResponseEx;
import com.nhn.webkit.WebServicePlugin;

/**
 * Platform WebViewClient of InAppBaseWebView. It hands each page event to the listeners that
 * InAppBaseWebView's setters put into its public fields; a null listener leaves the platform
 * default. Sign-in and sign-out pages go to the login handler first; links the page listener
 * leaves and the web view can't load go to UriActionRunner.
 */
public class InAppBaseWebViewClient extends WebViewClient implements com.nhn.webkit.WebViewClient {
    public OnPageLoadingListener mPageLoadingListener = null;
    public OnNaverLoginRequestHandler mLoginRequestHandler = null;
    /**
     * Read only by onFormResubmission.
     */
    public OnFormSubmssionListener mUrlControlListener = null;
    public OnHttpAuthRequestListener mHttpAuthRequestListener = null;
    /**
     * Only notified. Its results are never read, so it sees every URL and request, including those
     * another listener later consumes.
     */
    public OnWebViewCallBackForLogging mOWebViewCallBackForLogging = null;
    public OnVisitedHistoryListener mVisitedHistoryListener = null;
    /**
     * Set by InAppBaseWebView.setPageSourceDebug: each finished page hands its source to the
     * "HTMLOUT" bridge.
     */
    public boolean mDebugScript = false;

    protected Context mContext;
    protected WebServicePlugin.IWebServicePlugin mServicePlugin = null;

    public InAppBaseWebViewClient(Context context) {
        mContext = context;
    }

    /**
     * Keeps the host that the service plugins run in.
     */
    public void init(WebServicePlugin.IWebServicePlugin servicePlugin) {
        mServicePlugin = servicePlugin;
    }

    /**
     * Drops every listener, the plugin host and the context. Callbacks arriving later take the
     * platform default path. mDebugScript is not reset, so source dumping continues.
     */
    @Override
    public void finish() {
        mPageLoadingListener = null;
        mLoginRequestHandler = null;
        mUrlControlListener = null;
        mHttpAuthRequestListener = null;
        mOWebViewCallBackForLogging = null;
        mVisitedHistoryListener = null;
        mServicePlugin = null;
        mContext = null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mOWebViewCallBackForLogging != null) {
            mOWebViewCallBackForLogging.shouldOverrideUrlLoading((com.nhn.webkit.WebView) view, url);
        }
        // Checked before the page listener, so a sign-in or sign-out URL the handler accepts never
        // reaches it. When the handler returns false, the URL falls through to the later steps.
        if (mLoginRequestHandler != null && url != null) {
            if (UrlHelper.isNaverLogin(url)
                    && mLoginRequestHandler.onRequestLogin(UrlHelper.getNaverLoginTargetPage(url), true, true)) {
                return true;
            }
            if (UrlHelper.isNaverLogout(url)
                    && mLoginRequestHandler.onRequestLogout(UrlHelper.getNaverLoginTargetPage(url))) {
                return true;
            }
        }
        // The page listener returns true to consume the URL. The web view then does not load it.
        if (mPageLoadingListener != null
                && mPageLoadingListener.shouldOverrideUrlLoading((com.nhn.webkit.WebView) view, url)) {
            return true;
        }
        // Links the web view can't load (tel:, sms:, mailto:, market:, intent:) go to the app that takes them.
        if (url != null && !UriActionRunner.isLoadableUriByWebView(url) && UriActionRunner.launchByUri(view.getContext(), url)) {
            return true;
        }
        // Reached when nothing consumed the URL: it is loadable by the web view, or no app could
        // be launched for it.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Wrapped once, so the logging callback and the page listener see the same request object.
        com.nhn.webkit.WebResourceRequest requestEx = new InAppWebViewCompat.WebResourceRequestEx(request);
        if (mOWebViewCallBackForLogging != null) {
            mOWebViewCallBackForLogging.shouldInterceptRequest((com.nhn.webkit.WebView) view, requestEx);
        }
        if (mPageLoadingListener != null) {
            // A non-null response from the listener is served in place of the network load. It is
            // rebuilt as a platform response from its mime type, encoding and input stream. Null
            // lets the web view fetch the resource itself.
            WebResourceResponseEx response = mPageLoadingListener.shouldInterceptRequest((com.nhn.webkit.WebView) view, requestEx);
            if (response != null) {
                return new WebResourceResponse(response.mimeType, response.encoding, response.input);
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (mOWebViewCallBackForLogging != null) {
            mOWebViewCallBackForLogging.onLoadResource((com.nhn.webkit.WebView) view, url);
        }
        if (mPageLoadingListener != null) {
            mPageLoadingListener.onLoadResource((com.nhn.webkit.WebView) view, url);
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mOWebViewCallBackForLogging != null) {
            mOWebViewCallBackForLogging.onPageStarted((com.nhn.webkit.WebView) view, url, favicon);
        }
        if (mPageLoadingListener != null) {
            mPageLoadingListener.onPageStarted((com.nhn.webkit.WebView) view, url, favicon);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mDebugScript) {
            // Requires a JavaScript interface registered under the name HTMLOUT. The script sends
            // the markup of the html element, wrapped in html tags, to showHTML. It runs before
            // any listener is told the page finished.
            view.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
        }
        if (mOWebViewCallBackForLogging != null) {
            mOWebViewCallBackForLogging.onPageFinished((com.nhn.webkit.WebView) view, url);
        }
        if (mPageLoadingListener != null) {
            mPageLoadingListener.onPageFinished((com.nhn.webkit.WebView) view, url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mOWebViewCallBackForLogging != null) {
            mOWebViewCallBackForLogging.onReceivedError((com.nhn.webkit.WebView) view, errorCode, description, failingUrl);
        }
        if (mPageLoadingListener != null) {
            // With a page listener set, the platform's error handling is skipped entirely.
            mPageLoadingListener.onReceivedError((com.nhn.webkit.WebView) view, errorCode, description, failingUrl);
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        com.nhn.webkit.SslErrorHandler handlerEx = new InAppWebViewCompat.SslErrorHandlerEx(handler);
        if (mOWebViewCallBackForLogging != null) {
            mOWebViewCallBackForLogging.onReceivedSslError((com.nhn.webkit.WebView) view, handlerEx, error);
        }
        if (mPageLoadingListener != null) {
            // Skipping super skips the platform's default cancel. The listener must call proceed
            // or cancel on handlerEx, or the load stays pending.
            mPageLoadingListener.onReceivedSslError((com.nhn.webkit.WebView) view, handlerEx, error);
            return;
        }
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mHttpAuthRequestListener != null) {
            // The listener replaces the platform default and must answer through the wrapped
            // handler.
            mHttpAuthRequestListener.onReceivedHttpAuthRequest((com.nhn.webkit.WebView) view,
                    new InAppWebViewCompat.HttpAuthHandlerEx(handler), host, realm);
            return;
        }
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (mHttpAuthRequestListener != null) {
            // Account sign-in requests go to the same listener as HTTP auth.
            mHttpAuthRequestListener.onReceivedLoginRequest((com.nhn.webkit.WebView) view, realm, account, args);
            return;
        }
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // True means the listener already sent dontResend or resend. False leaves the platform
        // default in place.
        if (mUrlControlListener != null
                && mUrlControlListener.onFormResubmission((com.nhn.webkit.WebView) view, dontResend, resend)) {
            return;
        }
        super.onFormResubmission(view, dontResend, resend);
    }

    /**
     * The page's renderer is gone: RendererCrashManager recovers as the page's fragment set it (the
     * home reloads the page, another page goes back to the home).
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Recovery needs an Activity. Returning true reports the crash as handled. For any other
        // context, super's default treats the crash as unhandled.
        if (view.getContext() instanceof Activity) {
            RendererCrashManager.getInstance().startRendererCrashAction((Activity) view.getContext(), (com.nhn.webkit.WebView) view);
            return true;
        }
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Only notified; super still runs afterwards.
        if (mVisitedHistoryListener != null) {
            mVisitedHistoryListener.doUpdateVisitedHistory((com.nhn.webkit.WebView) view, url, isReload);
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }
}
