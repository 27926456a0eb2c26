/*
 * Implements the app's WebView interface on an XWalkView while keeping only a few values of its
 * own: the last requested URL, the two clients, a tag, and the incognito and add-view flags.
 * Navigation calls record the URL so that getUrl and getOriginalUrl report it back, but this class
 * fetches and draws nothing. Most remaining calls do nothing or return a fixed null, false or
 * zero, so callers must check results before use. destroy finishes and drops the view client, and
 * the chrome client is used only when a custom view is hidden.
 */
package com.nhn.android.xwalkview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.view.ViewGroup;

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
import com.nhn.webkit.DownloadListener;
import com.nhn.webkit.ScreenCaptureListener;
import com.nhn.webkit.WebBackForwardList;
import com.nhn.webkit.WebChromeClient;
import com.nhn.webkit.WebSettings;
import com.nhn.webkit.WebView;
import com.nhn.webkit.WebViewClient;
import com.nhn.webkit.WindowRequest;

import org.xwalk.core.XWalkView;

import java.util.Map;

/**
 * The WebView face of the Crosswalk engine view. The engine is not present here (see the
 * org.xwalk.core stand-in), so this view keeps what it is told (URL, clients, tags) and renders
 * and runs nothing; WebEngine only picks it once that engine is installed.
 */
public class XWalkWebView extends XWalkView implements WebView {

    /**
     * Set by the constructor and setIcognitoMode and read back only by getICognitoMode; nothing
     * else here depends on it.
     */
    private boolean mIncognito;
    private boolean mFromAddView;
    /**
     * The last URL given to loadUrl, postUrl or loadDataWithBaseURL, or null until one of them
     * runs.
     */
    private String mUrl;
    private String mWebViewTag;
    /**
     * Cleared by destroy after finish, so a second destroy skips the call.
     */
    private WebViewClient mWebViewClient;
    /**
     * Used only to forward onHideCustomView.
     */
    private WebChromeClient mWebChromeClient;

    public XWalkWebView(Context context, boolean incognito) {
        super(context);
        mIncognito = incognito;
    }

    /**
     * Has no effect, like the timer, loading, memory, cache and history calls that follow; none of
     * them touches the fields.
     */
    @Override
    public void clearPage() {
    }

    @Override
    public void pauseTimers() {
    }

    @Override
    public void resumeTimers() {
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void freeMemory() {
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
    }

    @Override
    public void clearHistory() {
    }

    /**
     * Returns this object as a View, so callers holding only the interface can add it to a layout.
     */
    @Override
    public View getThis() {
        return this;
    }

    @Override
    public void attachView() {
    }

    @Override
    public void removeFromParent() {
        // A null or non-ViewGroup parent leaves the view where it is.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void detachView() {
    }

    @Override
    public void reload() {
    }

    @Override
    public void destroy() {
        // Finishes the view client before dropping it. The chrome client is dropped without a
        // call, so later onHideCustomView calls do nothing.
        if (mWebViewClient != null) {
            mWebViewClient.finish();
            mWebViewClient = null;
        }
        mWebChromeClient = null;
    }

    /**
     * Does nothing, consistent with canGoBack and canGoForward always answering false.
     */
    @Override
    public void goBack() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHideCustomView() {
        // Forwards only while a chrome client is set and destroy has not cleared it.
        if (mWebChromeClient != null) {
            mWebChromeClient.onHideCustomView();
        }
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goForward() {
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public void loadUrl(String url) {
        // Only records the URL. Nothing is fetched, so getUrl reports it at once and no page
        // callbacks follow.
        mUrl = url;
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // The headers are dropped; only the URL is recorded.
        loadUrl(url);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        // postData is ignored, and the URL is recorded as for loadUrl.
        mUrl = url;
    }

    /**
     * Leaves mUrl unchanged, so getUrl keeps reporting the previous URL.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getOriginalUrl() {
        // Same value as getUrl, since no redirect is tracked.
        return mUrl;
    }

    @Override
    public String getTitle() {
        // Null here, as are the favicon and hit-test result below, so callers must check before
        // use.
        return null;
    }

    @Override
    public Bitmap getFavicon() {
        return null;
    }

    @Override
    public HitTestResult getHitTestResultEx() {
        return null;
    }

    /**
     * The message is never filled or sent.
     */
    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
    }

    @Override
    public void requestImageRef(Message msg) {
    }

    @Override
    public String getWebViewTag() {
        return mWebViewTag;
    }

    @Override
    public void setWebViewTag(String tag) {
        mWebViewTag = tag;
    }

    @Override
    public int computeVerticalScrollOffset() {
        // Answers from the superclass's scroll position, while the trigger variant below always
        // returns 0.
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollOffsetFromTrigger() {
        return 0;
    }

    @Override
    public int getContentHeight() {
        // Always 0, so height-based scroll math sees an empty page.
        return 0;
    }

    /**
     * The object is neither kept nor exposed to scripts.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Stored only for destroy, which calls its finish; no page event reaches it.
        mWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Stored only for forwarding onHideCustomView.
        mWebChromeClient = client;
    }

    @Override
    public void setPageSourceDebug(boolean debug, boolean print_page_source) {
    }

    @Override
    public void setDefaultUserAgent(String plusUerAgent) {
    }

    /**
     * The listener is discarded, so no download is ever reported.
     */
    @Override
    public void setDownloadListener(DownloadListener listener) {
    }

    @Override
    public void setDefaultWebSettings() {
    }

    @Override
    public void setDefaultListeners() {
    }

    @Override
    public void setOnUrlControlLister(OnFormSubmssionListener formSubmssionListener) {
    }

    @Override
    public void setOpenMultipleWindows(boolean enableWindow, boolean isDialog) {
    }

    @Override
    public void setFromAddView(boolean isAddView) {
        // Recorded and returned by isFromAddView, with no other effect.
        mFromAddView = isAddView;
    }

    @Override
    public boolean isFromAddView() {
        return mFromAddView;
    }

    /**
     * This setter and the other listener setters below discard their argument, so none of those
     * listeners is ever called from this class.
     */
    @Override
    public void setOnWillStartNewWindowListener(OnWillStartNewWindowListener newWindowListener) {
    }

    @Override
    public void setOnPopupWindowListener(OnPopUpWindowListener popupWindowListener) {
    }

    /**
     * The position and referrer are ignored, and no child window is set up.
     */
    @Override
    public void setChildWebViewInfo(WindowRequest windowRequest, int x, int y, String pRefererUrl) {
    }

    @Override
    public void setOnScriptWindowListener(OnScriptWindowListener onScriptWindowListener) {
    }

    @Override
    public void setOnPageLoadingListener(OnPageLoadingListener onPageLoadingListener) {
    }

    @Override
    public void setOnFirstFrameListener(OnFirstFrameListener onFirstFrameListener) {
    }

    @Override
    public void setOnHttpAuthRequestListener(OnHttpAuthRequestListener onHttpAuthRequestListener) {
    }

    @Override
    public void setOnGeoLocationAgreementListener(OnGeoLocationAgreementListener onGeoLocationAgreementListener) {
    }

    @Override
    public void setOnNaverLoginRequestHandler(OnNaverLoginRequestHandler onNaverLoginRequestHandler) {
    }

    @Override
    public void setOnReceivedPageInfoListener(OnReceivedPageInfoListener onReceivedPageInfoListener) {
    }

    @Override
    public void setOnProgressChangedListener(OnProgessChangedListener onProgressChangedListener) {
    }

    @Override
    public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
    }

    @Override
    public void setOnVideoCustomViewListener(OnVideoCustomViewListener customViewListener) {
    }

    @Override
    public void setOnRendererCrashListener(OnRendererCrashListener rendererCrashListener) {
    }

    @Override
    public void setScrollFilter(InAppBaseWebView.InAppBaseWebViewScrollFilter scrollFilter) {
    }

    @Override
    public void setDrawFilter(InAppBaseWebView.InAppBaseWebViewDrawFilter drawFilter) {
    }

    @Override
    public void setOnResponseCtrlListener(OnResponseCtrlListener responseCtrlListener) {
    }

    @Override
    public void setNetworkImageBlock(boolean _isBlockNetworkImage) {
    }

    @Override
    public void setTextZoom(boolean autoZoom) {
    }

    @Override
    public boolean getICognitoMode() {
        return mIncognito;
    }

    @Override
    public void setIcognitoMode(boolean _ICognitoMode) {
        mIncognito = _ICognitoMode;
    }

    /**
     * False for any version number.
     */
    @Override
    public boolean isChromeOverVersion(int version) {
        return false;
    }

    @Override
    public WebSettings getSettingsEx() {
        // No settings object exists, so callers must handle null before changing settings.
        return null;
    }

    @Override
    public SslCertificate getCertificate() {
        return null;
    }

    @Override
    public WebBackForwardList copyBackForwardListEx() {
        // Null instead of a history list, matching the empty back and forward handling above.
        return null;
    }

    @Override
    public void goBackOrForward(int steps) {
    }

    /**
     * Returns false without searching, and clearMatches below has nothing to clear.
     */
    @Override
    public boolean showFindDialog(String text, boolean showDialog) {
        return false;
    }

    @Override
    public void clearMatches() {
    }

    @Override
    public boolean isCustomJSAlert() {
        return false;
    }

    @Override
    public void setOnVisitedHistoryListener(OnVisitedHistoryListener onVisitedHistoryListener) {
    }

    @Override
    public void captureScreen(ScreenCaptureListener saveImageListener) {
        // A null listener skips the capture. Otherwise the result is delivered on the calling
        // thread before this method returns.
        if (saveImageListener != null) {
            saveImageListener.onCaptured(XWalkCaptureBitmap.captureImage(this));
        }
    }

    @Override
    public WebBackForwardList saveStateEx(Bundle outState) {
        // Nothing is written to the bundle and restoring reads nothing back, so these calls do not
        // carry the URL across a save and restore.
        return null;
    }

    @Override
    public WebBackForwardList restoreStateEx(Bundle inState) {
        return null;
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        // Null means no stored credentials for any host and realm.
        return null;
    }

    @Override
    public void flingScroll(int vx, int vy) {
    }

    @Override
    public void setOnWebViewCallBackForLogging(OnWebViewCallBackForLogging onWebViewCallBackForLogging) {
    }

    @Override
    public void addScrollChangeListener(OnWebViewScrollChangedListener scrollChangeListener) {
    }

    @Override
    public void removeScrollChangeListener(OnWebViewScrollChangedListener scrollChangeListener) {
    }

    @Override
    public void setScrollChangeListener(OnWebViewScrollChangedListener scrollChangeListener) {
    }

    @Override
    public void saveWebArchive(String filename) {
    }

    @Override
    public void setToolbarOnTouchListener(View.OnTouchListener onTouchListener) {
    }

    @Override
    public void setTitleBar(View view) {
    }

    @Override
    public void naverWebViewTitleBarHidden(View view) {
    }

    @Override
    public void showTitleBar(boolean isShow) {
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter() {
        return null;
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        // documentName is ignored, and the result is null as from the no-argument form.
        return createPrintDocumentAdapter();
    }

    @Override
    public Picture capturePicture() {
        return null;
    }

    /**
     * The title-bar and scroll measures from here to getNativeScrollY report 0 whatever the
     * layout.
     */
    @Override
    public int getVisibleTitleHeight() {
        return 0;
    }

    @Override
    public void setManualFocusEnabled(boolean enabled) {
    }

    @Override
    public int getTitleHeight() {
        return 0;
    }

    @Override
    public int getMaxScroll() {
        return 0;
    }

    @Override
    public void goTop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public int getNativeScrollX() {
        // 0 even when the superclass view has been scrolled.
        return 0;
    }

    @Override
    public int getNativeScrollY() {
        return 0;
    }

    @Override
    public void clearView() {
    }

    @Override
    public void setPageCache() {
    }

    @Override
    public Object getWebViewContainer() {
        // No container object is kept, so callers receive null.
        return null;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String historyUrl, String mimeType, String encoding) {
        // Records historyUrl, not baseUrl, as the current URL. The data is not rendered, and a
        // null historyUrl makes getUrl return null.
        mUrl = historyUrl;
    }
}
