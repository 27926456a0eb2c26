package com.nhn.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.listeners.OnFirstFrameListener;
import com.nhn.android.inappwebview.listeners.OnFormSubmssionListener;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnHttpAuthRequestListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnPopUpWindowListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.android.inappwebview.listeners.OnRendererCrashListener;
import com.nhn.android.inappwebview.listeners.OnResponseCtrlListener;
import com.nhn.android.inappwebview.listeners.OnScreenChangeListener;
import com.nhn.android.inappwebview.listeners.OnScriptWindowListener;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.inappwebview.listeners.OnVisitedHistoryListener;
import com.nhn.android.inappwebview.listeners.OnWebViewCallBackForLogging;
import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;
import com.nhn.android.inappwebview.listeners.OnWillStartNewWindowListener;

import java.util.Map;

/**
 * Common face of a web view for this package. It combines page calls such as loading, history and
 * JavaScript with the View methods callers need, so code can hold this type instead of a concrete
 * view class.
 */
public interface WebView {

    void addView(View child, int width, int height);

    void clearPage();

    void pauseTimers();

    void resumeTimers();

    void stopLoading();

    void freeMemory();

    void clearCache(boolean includeDiskFiles);

    void clearHistory();

    /**
     * This interface is not itself a View. Use the View returned here wherever the platform needs
     * one, such as adding it to a layout.
     */
    View getThis();

    void attachView();

    void removeFromParent();

    void detachView();

    void reload();

    Context getContext();

    void destroy();

    Object getTag();

    void setTag(Object tag);

    Object getTag(int key);

    void setTag(int key, Object tag);

    void goBack();

    void onHide();

    void onShow();

    void onHideCustomView();

    /**
     * Returns whether this WebView has a back history item.
     *
     * @return True iff this WebView has a back history item.
     */
    boolean canGoBack();

    /**
     * Go to the history item that is the next item in the history.
     */
    void goForward();

    /**
     * Returns whether this WebView has a forward history item.
     *
     * @return True iff this Webview has a forward history item.
     */
    boolean canGoForward();

    /**
     * Load URL without specify HTTP header
     *
     * @param url          Load URL
     */
    void loadUrl(String url);

    /**
     * Load URL with specify HTTP header
     *
     * @param url        Load URL
     * @param additionalHttpHeaders HTTP Header
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    /**
     * Load data with POST method
     *
     * @param url      Send data URL
     * @param postData Data to send
     */
    void postUrl(String url, byte[] postData);

    /**
     * Load the given data into this WebView, use a 'data' scheme URL.
     *
     * @param data     Data to load
     * @param mimeType MIME-Type of data
     * @param encoding Encoding-Type of data
     */
    void loadData(String data, String mimeType, String encoding);

    /**
     * Load the given data into this WebView, use a 'data' scheme URL.
     *
     * @param baseUrl Base URL for load
     * @param data Data to load using the specified MIME type and encoding
     * @param historyUrl URL to use as the history entry
     * @param mimeType MIME-Type of data
     * @param encoding Encoding-Type of data
     */
    void loadDataWithBaseURL(String baseUrl, String data, String historyUrl, String mimeType,
            String encoding);

    /**
     * Gets the URL for the current page. This is not always the same as the URL passed to
     * WebViewClient.onPageStarted because although the load for that URL has begun, the
     * current page may not have changed.
     *
     * @return The URL for the current page.
     */
    String getUrl();

    /**
     * Gets the original URL for the current page. This is not always the same as the URL
     * passed to WebViewClient.onPageStarted because although the load for that URL has
     * begun, the current page may not have changed. Also, there may have been redirects
     * resulting in a different URL to that originally requested.
     *
     * @return The URL that was originally requested for the current page.
     */
    String getOriginalUrl();

    /**
     * Gets the title for the current page.
     *
     * @return The title for the current page.
     */
    String getTitle();

    /**
     * Gets a reference to the current page's favicon
     * @return a reference to the current page's favicon
     */
    Bitmap getFavicon();

    /**
     * Gets the ID for current WebView
     * @return WebView ID
     */
    int getId();

    /**
     * Set the ID for current WebView
     */
    void setId(int id);

    /**
     * The Ex methods return this package's own types (HitTestResult here, WebSettings and
     * WebBackForwardList below) rather than android.webkit ones. This keeps callers off the
     * concrete implementation.
     */
    HitTestResult getHitTestResultEx();

    void requestFocusNodeHref(Message hrefMsg);

    void requestImageRef(Message msg);

    String getWebViewTag();

    void setWebViewTag(String tag);

    int computeVerticalScrollOffset();

    int computeVerticalScrollOffsetFromTrigger();

    int getContentHeight();

    /**
     * Inject the supplied Java object into this WebView. The Java object is
     * injected into the JavaScript context of the main frame, using the given
     * name. This injected object will be accessible from JavaScript by calling
     * methodName.methodOnJavaObject.
     *
     * @param object   The Java object to inject into the JavaScript context.
     * @param name     The name used to expose the instance in JavaScript.
     */
    void addJavascriptInterface(Object object, String name);

    void setWebViewClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    /**
     * The first flag turns page source debugging on. The second chooses whether the page source is
     * also printed.
     */
    void setPageSourceDebug(boolean debug, boolean print_page_source);

    void setDefaultUserAgent(String plusUerAgent);

    void setDownloadListener(DownloadListener listener);

    void setDefaultWebSettings();

    void setDefaultListeners();

    void setOnUrlControlLister(OnFormSubmssionListener formSubmssionListener);

    void setOpenMultipleWindows(boolean enableWindow, boolean isDialog);

    void setFromAddView(boolean isAddView);

    boolean isFromAddView();

    void setOnWillStartNewWindowListener(OnWillStartNewWindowListener newWindowListener);

    void setOnPopupWindowListener(OnPopUpWindowListener popupWindowListener);

    /**
     * The WindowRequest carries the child window being opened. x, y and the referer URL travel
     * with it, so it is set on the child view as one call.
     */
    void setChildWebViewInfo(final WindowRequest windowRequest, final int x, final int y, final String pRefererUrl);

    void setOnScriptWindowListener(OnScriptWindowListener onScriptWindowListener);

    void setOnPageLoadingListener(OnPageLoadingListener onPageLoadingListener);

    void setOnFirstFrameListener(OnFirstFrameListener onFirstFrameListener);

    void setOnHttpAuthRequestListener(OnHttpAuthRequestListener onHttpAuthRequestListener);

    void setOnGeoLocationAgreementListener(OnGeoLocationAgreementListener onGeoLocationAgreementListener);

    void setOnNaverLoginRequestHandler(OnNaverLoginRequestHandler onNaverLoginRequestHandler);

    void setOnReceivedPageInfoListener(OnReceivedPageInfoListener onReceivedPageInfoListener);

    void setOnProgressChangedListener(OnProgessChangedListener onProgressChangedListener);

    void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener);

    void setOnVideoCustomViewListener(OnVideoCustomViewListener customViewListener);

    void setOnRendererCrashListener(OnRendererCrashListener rendererCrashListener);

    void setOnTouchListener(View.OnTouchListener onTouchListener);

    void setOverScrollMode(int mode);

    void setScrollFilter(InAppBaseWebView.InAppBaseWebViewScrollFilter scrollFilter);

    void setDrawFilter(InAppBaseWebView.InAppBaseWebViewDrawFilter drawFilter);

    void setOnResponseCtrlListener(OnResponseCtrlListener responseCtrlListener);

    void setNetworkImageBlock(boolean _isBlockNetworkImage);

    void setTextZoom(boolean autoZoom);

    boolean getICognitoMode();

    void setIcognitoMode(boolean _ICognitoMode);

    boolean isChromeOverVersion(int version);

    /**
     * Returns this package's WebSettings, not android.webkit.WebSettings.
     */
    WebSettings getSettingsEx();

    SslCertificate getCertificate();

    /**
     * Returns this package's WebBackForwardList type, so history can be read without touching
     * platform classes.
     */
    WebBackForwardList copyBackForwardListEx();

    void goBackOrForward(int steps);

    boolean showFindDialog(String text, boolean showDialog);

    void clearMatches();

    void requestLayout();

    boolean isCustomJSAlert();

    void setOnVisitedHistoryListener(OnVisitedHistoryListener onVisitedHistoryListener);

    void captureScreen(ScreenCaptureListener saveImageListener);

    /**
     * State is written into the caller's Bundle. The returned list is this package's type,
     * matching restoreStateEx.
     */
    WebBackForwardList saveStateEx(Bundle outState);

    /**
     * Reads back from a Bundle filled earlier by saveStateEx. Restoring from a Bundle with no
     * saved state has nothing to rebuild from.
     */
    WebBackForwardList restoreStateEx(Bundle inState);

    String[] getHttpAuthUsernamePassword(String host, String realm);

    void flingScroll(int vx, int vy);

    void setOnWebViewCallBackForLogging(OnWebViewCallBackForLogging onWebViewCallBackForLogging);

    void setBackgroundColor(int color);

    /**
     * add and remove manage scroll listeners one at a time. setScrollChangeListener below is a
     * separate entry point.
     */
    void addScrollChangeListener(OnWebViewScrollChangedListener scrollChangeListener);

    void removeScrollChangeListener(OnWebViewScrollChangedListener scrollChangeListener);

    void setScrollChangeListener(OnWebViewScrollChangedListener scrollChangeListener);

    void scrollTo(int x, int y);

    void scrollBy(int x, int y);

    void saveWebArchive(String filename);

    /**
     * The result is not returned. It arrives later as a string through resultCallback.
     */
    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void setToolbarOnTouchListener(View.OnTouchListener onTouchListener);

    void setTitleBar(View view);

    void naverWebViewTitleBarHidden(View view);

    void showTitleBar(boolean isShow);

    PrintDocumentAdapter createPrintDocumentAdapter();

    /**
     * Same as the no-argument form, but with a document name for the print job.
     */
    PrintDocumentAdapter createPrintDocumentAdapter(String documentName);

    boolean isShown();

    Picture capturePicture();

    Bitmap getDrawingCache();

    void invalidate();

    IBinder getWindowToken();

    ViewParent getParent();

    int getVisibleTitleHeight();

    ViewGroup.LayoutParams getLayoutParams();

    void setManualFocusEnabled(boolean enabled);

    boolean post(Runnable action);

    boolean postDelayed(Runnable action, long delayMillis);

    void setDrawingCacheQuality(int quality);

    void setDrawingCacheEnabled(boolean enabled);

    int getTitleHeight();

    void draw(Canvas canvas);

    void setVisibility(int visibility);

    boolean onTouchEvent(MotionEvent event);

    int getWidth();

    int getMaxScroll();

    void goTop();

    void onPause();

    void onResume();

    /**
     * The native scroll offsets are kept apart from getScrollX and getScrollY below. Do not assume
     * the two pairs report the same numbers.
     */
    int getNativeScrollX();

    int getNativeScrollY();

    void clearView();

    int getScrollX();

    int getScrollY();

    void setPageCache();

    void removeView(View view);

    /**
     * Result of getHitTestResultEx. It holds an int type code plus an extra string whose meaning
     * depends on that type.
     */
    interface HitTestResult {

        int getType();

        String getExtra();

    }


    boolean requestFocus();

    /**
     * The fragment or view that holds this web view, as set by its host.
     */
    Object getWebViewContainer();
}
