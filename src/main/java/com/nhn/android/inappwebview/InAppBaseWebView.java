/*
 * Wraps the platform WebView behind the com.nhn.webkit.WebView interface, adding default settings,
 * scroll and draw hooks, title bar handling and listener routing. Every constructor calls init,
 * which applies the default settings, installs the focus-on-touch listener, wraps the settings and
 * counts the instance. Once destroy sets bIsDestroyed, the navigation, drawing, scroll and touch
 * overrides stop doing work. Scroll, size and overscroll events go first to the single listener,
 * then to each registered listener, and a scroll filter can adjust coordinates before they reach
 * the platform. The listener setters write into the installed client objects, so a client must be
 * set before them. Hidden platform APIs are reached through reflection, with failures logged or
 * ignored.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClassic;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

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
import com.nhn.android.inappwebview.listeners.ToolbarHideTrigger;
import com.nhn.android.log.Logger;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.HtmlLog;
import com.nhn.webkit.ScreenCaptureListener;
import com.nhn.webkit.WebBackForwardList;
import com.nhn.webkit.WebEngineDataManager;
import com.nhn.webkit.WebSettings;
import com.nhn.webkit.WindowRequest;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

/**
 * Serves as the platform WebView, as the WebViewClassic title bar delegate, as the toolbar hide
 * trigger and as the com.nhn.webkit.WebView abstraction.
 */
@SuppressLint("NewApi")
public class InAppBaseWebView extends WebView implements WebViewClassic.TitleBarDelegate, ToolbarHideTrigger, com.nhn.webkit.WebView {
	/**
	 * Set once by destroy and never cleared; most overrides check it and return early.
	 */
	public boolean bIsDestroyed = false;
	/**
	 * Static, so it is shared by every instance: init adds one and the first destroy of each
	 * instance subtracts one.
	 */
	protected static int mRefCount = 0; 
	/**
	 * Created in init, after the default settings have been applied, around the same platform
	 * settings object.
	 */
	protected InAppWebViewSettings mSettings          = null;
	/**
	 * Kept so destroy and the listener setters can reach the client; those setters cast it to
	 * InAppBaseWebViewClient.
	 */
	protected WebViewClient mWebViewClient            = null;
	/**
	 * Kept for the same reason; the setters cast it to InAppWebChromeClient.
	 */
	protected WebChromeClient mWebChromeClient        = null;
	/**
	 * Non-null only while page source debugging is on, when it is exposed to scripts as "HTMLOUT".
	 */
	HtmlLog mHtmlLog                                  = null;
	/**
	 * When true, the default touch listener does not request focus.
	 */
	public boolean bIsFromAddView                     = false;

	private InAppBaseWebViewScrollFilter mScrollFilter  = null;
	private InAppBaseWebViewDrawFilter mDrawFilter      = null;
	
	/**
	 * mTitleBar is the view passed to setTitleBar; mEmptyTitleBar is a GONE placeholder embedded
	 * in its place to hide it.
	 */
	private View mTitleBar = null;
	private View mEmptyTitleBar = null;
	private boolean mIsTitleBarVisible = false;
	/**
	 * Notified before any listener in the vector below.
	 */
	private OnWebViewScrollChangedListener mScrollChagnedListener = null;
	private Vector<OnWebViewScrollChangedListener> mScrollChagnedListeners = new Vector<OnWebViewScrollChangedListener>();
	/**
	 * Computed from the user agent at the end of setDefaultWebSettings.
	 */
	boolean mCustomJSAlert                  = false;
	
	/**
	 * Opens the download URL with ACTION_VIEW and the reported MIME type; startActivity throws if
	 * no activity can handle the intent.
	 */
	final DownloadListener mDefaultDownloadListener = new DownloadListener() {
		/*
		 * Download 처리하기 위한. Callback 설정
		 */
		@Override
		public void onDownloadStart(String url,
				String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), mimetype);
			getContext().startActivity(intent);
		}
	};
    
	/**
	 * Set through setToolbarOnTouchListener and called by onTouchEvent before the platform handles
	 * the event; its return value is ignored.
	 */
	protected OnTouchListener mTouchListener = null;
	/**
	 * On ACTION_DOWN, asks for focus when the view lacks it, unless the view is marked as from
	 * addView. It returns false, so the event still reaches the WebView's own handling.
	 */
	protected final OnTouchListener mDefaultOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!isFromAddView()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!v.hasFocus()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							v.requestFocusFromTouch();
						} else {
							v.requestFocusFromTouch();
						}
					}
				}
			}
			return false;
		}
	};

	/**
	 * All three constructors call init after super, so the defaults apply whichever constructor
	 * layout inflation uses.
	 */
	public InAppBaseWebView(Context context) {
		super(context);
		init(context);
	}

	public InAppBaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InAppBaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called after super.onDraw with the same canvas, so anything drawn here appears on top of the
	 * page.
	 */
	public interface InAppBaseWebViewDrawFilter {
		void onAfterDraw(Canvas canvas);
	}

	/**
	 * Maps scroll coordinates in scrollTo and onScrollChanged before they reach the platform view.
	 */
	public interface InAppBaseWebViewScrollFilter {
		int filterX(int x);
		int filterY(int y);
	}

	/**
	 * Adds up the lengths of the direct entries of the cache's "webviewCache" folder without
	 * descending into subfolders. It returns 0 when the folder is missing, because listFiles then
	 * returns null.
	 */
	public static long getFileCacheSize(Context context) {
		long length = 0;
		File dir = new File(context.getApplicationContext().getCacheDir(),
				"webviewCache");
		if (dir != null) {
			File[] subDirs = dir.listFiles();
			if (subDirs != null) {
				for (File file : subDirs) {
					length += file.length();
				}
			}

		}
		return length;
	}

	public InAppWebViewSettings getInAppWebViewSettings() {
		return mSettings;
	}
	
	/**
	 * Settings are applied before mSettings wraps them, and the touch listener is installed here.
	 * Each call adds one to the shared counter.
	 */
	protected void init(Context context) {
		setDefaultWebSettings();
		setDefaultListeners();
		mSettings = new InAppWebViewSettings(getSettings());
		mRefCount++;
		mEmptyTitleBar = new View(context);
		mEmptyTitleBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mEmptyTitleBar.setVisibility(android.view.View.GONE);
	}

	/**
	 * True only when url starts with "javascript:" at index 0, with that exact case, so "
	 * javascript:x" with a leading space counts as a normal URL.
	 */
	private boolean isJSCommand(String url) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(url)) {
			int nIndex = TextUtils.indexOf(url, "javascript:");
			if (nIndex == 0) {
				bRet = true;
			}
		}
		return bRet;
	}

	protected void logUrl(String url, boolean isClick) {
		if (TextUtils.isEmpty(url) || (!isJSCommand(url))) {
			if (isClick) {
				WebEngineDataManager.mUrlLog = " " + url + "[CLK]";
			} else {
				WebEngineDataManager.mUrlLog = " " + url + "[LOD]";
			}
		}
	}
	
	/**
	 * Logged as a load, not a click. The overload with headers below does not log at all.
	 */
	@Override
	public void loadUrl(String url) {
		if (bIsDestroyed) {			
			return;
		}

		logUrl(url, false);

		super.loadUrl(url);
	}
	
	@SuppressLint("NewApi") @Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (bIsDestroyed) {			
			return;
		}
		
		super.loadUrl(url, additionalHttpHeaders);
	}

	/**
	 * Below KITKAT the script runs as a javascript: URL, with the prefix added only if missing. On
	 * that path resultCallback is never called and the destroyed flag is not checked.
	 */
	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (script.startsWith("javascript:")) {
				super.loadUrl(script);
			} else {
				super.loadUrl("javascript:" + script);
			}
		} else {
			super.evaluateJavascript(script, resultCallback);
		}
	}

	@Override
	public View getThis() {
		return this;
	}

	@Override
	public void goBackOrForward(int steps) {
		if (bIsDestroyed) {
			return;
		}
		super.goBackOrForward(steps);
	}

	/**
	 * goTop also comes through here, so the destroyed check and the filter apply to it.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (bIsDestroyed) {
			return;
		}
		if (mScrollFilter != null) {
			x = mScrollFilter.filterX(x);
			y = mScrollFilter.filterY(y);
		}

		super.scrollTo(x, y);
	}

	@Override
	public int getNativeScrollX() {
		return getScrollX();
	}

	@Override
	public int getNativeScrollY() {
		return getScrollY();
	}

	/**
	 * Example: a range of 3000 and a measured height of 800 give 2200; the result is negative when
	 * the content is shorter than the view.
	 */
	@Override
	public int getMaxScroll() {
		return super.computeVerticalScrollRange() - getMeasuredHeight();
	}

	/**
	 * Each computation notifies every scroll listener with the offset, whoever asks for it,
	 * including computeVerticalScrollOffsetFromTrigger. After destroy it returns 0 and notifies
	 * nobody.
	 */
	@Override
	public int computeVerticalScrollOffset() {
		if (bIsDestroyed) {
			return 0;
		}
		int offset = super.computeVerticalScrollOffset();
		if (mScrollChagnedListener != null)
			mScrollChagnedListener.scrollcomputed(offset);
		// A for-each over a Vector is fail-fast, so a listener must not add or remove listeners
		// from inside its callback.
		if(mScrollChagnedListeners.size() > 0 ){
			for(OnWebViewScrollChangedListener listener : mScrollChagnedListeners){
				listener.scrollcomputed(offset);
			}
		}
		return offset;
	}

	@Override
	public int computeVerticalScrollOffsetFromTrigger() {
		return computeVerticalScrollOffset();
	}
	
	/**
	 * After destroy, neither the page nor the draw filter is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bIsDestroyed) {			
			return;
		}else{
			super.onDraw(canvas);
		}
		
		if (mDrawFilter != null) {
			mDrawFilter.onAfterDraw(canvas);
		}
	}

	@Override
	public void setDrawFilter(InAppBaseWebViewDrawFilter filter) {
		mDrawFilter = filter;
	}

	@Override
	public void setScrollFilter(InAppBaseWebViewScrollFilter filter) {
		mScrollFilter = filter;
	}

	/**
	 * Listeners see the new and old sizes before the platform view handles the change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		if (bIsDestroyed) {			
			return;
		}
		if (mScrollChagnedListener != null)
			mScrollChagnedListener.onSizeChanged(this, w, h, ow, oh);
		if(mScrollChagnedListeners.size() > 0 ){
			for(OnWebViewScrollChangedListener listener : mScrollChagnedListeners){
				listener.onSizeChanged(this, w, h, ow, oh);
			}
		}
		super.onSizeChanged(w, h, ow, oh);
	}

	/**
	 * Listeners receive the raw values. The filter then changes only l and t for super; oldl and
	 * oldt pass through unchanged.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (bIsDestroyed) {			
			return;
		}
		if (mScrollChagnedListener != null)
			mScrollChagnedListener.onScrollChanged(this, l, t, oldl, oldt);
		if(mScrollChagnedListeners.size() > 0 ){
			for(OnWebViewScrollChangedListener listener : mScrollChagnedListeners){
				listener.onScrollChanged(this, l, t, oldl, oldt);
			}
		}
		if (mScrollFilter != null) {
			l = mScrollFilter.filterX(l);
			t = mScrollFilter.filterY(t);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@SuppressLint("NewApi")
    @Override
	protected void onOverScrolled(int x, int y, boolean clampX, boolean clampY) {
		if (bIsDestroyed) {			
			return;
		}
		if (mScrollChagnedListener != null) {
			mScrollChagnedListener.onOverScrolled(x, y, clampX, clampY);
		}
		if(mScrollChagnedListeners.size() > 0 ){
			for(OnWebViewScrollChangedListener listener : mScrollChagnedListeners){
				listener.onOverScrolled(x, y, clampX, clampY);
			}
		}
		super.onOverScrolled(x, y, clampX, clampY);
	}
	
	@Override
	public void setScrollChangeListener(OnWebViewScrollChangedListener listener) {
		mScrollChagnedListener = listener;
	}
	
	@Override
	public void addScrollChangeListener(OnWebViewScrollChangedListener listener) {
		mScrollChagnedListeners.add(listener);
	}
	
	@Override
	public void removeScrollChangeListener(OnWebViewScrollChangedListener listener) {
		mScrollChagnedListeners.remove(listener);
	}

	/**
	 * Does nothing for null or for the view already set. When SystemInfo reports embedding
	 * support, the hidden setEmbeddedTitleBar is invoked through reflection; otherwise the bar is
	 * added as a child view. The fields change only if that step succeeds; on an exception they
	 * stay as they were and the error is logged.
	 */
	@Override
	public void setTitleBar(View tb) {
		if (tb != null && mTitleBar != tb) {

			try {
				if (SystemInfo.isWebViewTitleBarEmbeddedable()) {
					Method m = WebView.class.getMethod("setEmbeddedTitleBar",
							new Class[] { View.class });
					m.invoke(InAppBaseWebView.this, new Object[] { tb });
				} else
					addView(tb);
				mTitleBar = tb;
				mIsTitleBarVisible = true;
			} catch (Exception e) {
				Logger.write(e);
			}

		}
	}

	/**
	 * Does nothing until setTitleBar has stored a bar. In embedded mode, hiding embeds the empty
	 * placeholder in place of the bar; otherwise the bar's own visibility is toggled.
	 */
	@Override
	public void showTitleBar(boolean show) {
		if (mTitleBar == null)
			return;
		try {
			if (SystemInfo.isWebViewTitleBarEmbeddedable()) {
				Method m = WebView.class.getMethod("setEmbeddedTitleBar",
						new Class[] { View.class });
				View _tb = (show ? mTitleBar : mEmptyTitleBar);
				m.invoke(InAppBaseWebView.this, new Object[] { _tb });
			} else {
				mTitleBar.setVisibility(show ? VISIBLE : GONE);
			}
			mIsTitleBarVisible = show;
		} catch (Exception e) {
			Logger.write(e);
		}
	}

	@Override
	public void naverWebViewTitleBarHidden(View view) {

	}

	// ///////////////////////////////////////
	// added action methods in WebView
	// ///////////////////////////////////////
	@Override
	public void clearPage() {
		if (bIsDestroyed) {
			return;
		}

		try {
			super.loadUrl("javascript:document.getElementsByTagName('html')[0].innerHTML = '';");
		} catch (Exception e) {

		}
	}
	
	public void clearData(int flags) {
		WebViewDatabase
				.getInstance(getContext());
		//TO BE. 데이터 제거 부분 일원화 작업 필요.
	}

	@Override
	public void goForward() {
		if (bIsDestroyed) {
			return;
		}
		super.goForward();
	}

	@Override
	public void goBack() {
		if (bIsDestroyed) {			
			return;
		}
		super.goBack();
	}

	@Override
	public void goTop() {
		scrollTo(0, 0);
	}

	// ////////////////////////////////////////////

	public String getPageSource() {
		String strPageSource = null;
		if (mHtmlLog != null) {
			strPageSource = mHtmlLog.getPageSource();
		}
		return strPageSource;
	}

	/**
	 * Stops loading, drops animation and drawing cache state, then calls System.gc, which is only
	 * a request to the runtime.
	 */
	protected void compactMemory() {
		stopLoading();
		clearAnimation();
		clearDisappearingChildren();

		destroyDrawingCache();
		System.gc();

	}

	/**
	 * Builds a new wrapper on each call, unlike getInAppWebViewSettings, which returns the one
	 * made in init.
	 */
	@Override
	public WebSettings getSettingsEx() {
		return new InAppWebViewSettings(getSettings());
	}

	/**
	 * Runs only once because of the flag. JavaScript is turned off first, then each client's
	 * finish is called and the client is detached before super.destroy. The casts assume the
	 * clients were set through the setters below.
	 */
	@Override
	public void destroy() {
		if (bIsDestroyed) {
			return;
		}

		bIsDestroyed = true;

		getSettings().setJavaScriptEnabled(false);
		
		if (mWebViewClient != null) {
			((InAppBaseWebViewClient) mWebViewClient).finish();
			super.setWebViewClient(null);
			mWebViewClient = null;
		}
		
		if (mWebChromeClient != null) {
			((InAppWebChromeClient) mWebChromeClient).finish();
			mWebChromeClient = null;
			super.setWebChromeClient(null);
		}
		
		super.destroy();
		mRefCount--;
	}

	/**
	 * Returns the vertical scroll range in view pixels, not the CSS-pixel height that the platform
	 * getContentHeight reports.
	 */
	@Override
	public int getContentHeight() {
		return computeVerticalScrollRange();
	}

	/**
	 * Returns 0 when no bar is set or the bar is hidden.
	 */
	@Override
	public int getTitleHeight() {
		if (mTitleBar != null && mIsTitleBarVisible) {
			return mTitleBar.getHeight();
		}
		return 0;
	}

	@Override
	public int getVisibleTitleHeight() {
		return 0;
	}

	@Override
	public boolean isFromAddView() {
		return bIsFromAddView;
	}

	@Override
	public void setFromAddView(boolean isFromAddView) {
		bIsFromAddView = isFromAddView;
	}

	/**
	 * Replaces any OnTouchListener already set on this view.
	 */
	@Override
	public void setDefaultListeners() {
		setOnTouchListener(mDefaultOnTouchListener);
	}

	/**
	 * Adapts the abstract listener to the platform DownloadListener through InAppWebViewCompat.
	 */
	@Override
	public void setDownloadListener(com.nhn.webkit.DownloadListener listener) {
		super.setDownloadListener(new InAppWebViewCompat.DownloadListenerEx(listener));
	}

	/**
	 * This method and the two below wrap the platform back/forward list in the abstract
	 * WebBackForwardList type.
	 */
	@Override
	public WebBackForwardList saveStateEx(Bundle outState) {
		return new InAppWebViewCompat.WebBackForwardListEx(saveState(outState));
	}

	@Override
	public WebBackForwardList restoreStateEx(Bundle inState) {
		return new InAppWebViewCompat.WebBackForwardListEx(restoreState(inState));
	}

	@Override
	public WebBackForwardList copyBackForwardListEx() {
		return new InAppWebViewCompat.WebBackForwardListEx(copyBackForwardList());
	}

	/**
	 * Passes getExtra and getType straight through to the platform hit test result.
	 */
	class HitTestResultEx implements com.nhn.webkit.WebView.HitTestResult {
		WebView.HitTestResult mResult = null;
		public HitTestResultEx(WebView.HitTestResult result) {
			mResult = result;
		}

		@Override
		public String getExtra() {
			return mResult.getExtra();
		}

		@Override
		public int getType() {
			return mResult.getType();
		}
	}

	@Override
	public com.nhn.webkit.WebView.HitTestResult getHitTestResultEx() {
		return new HitTestResultEx(super.getHitTestResult());
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHideCustomView() {
		if (mWebChromeClient != null) {
			((InAppWebChromeClient) mWebChromeClient).onHideCustomView();
		}
	}

	@Override
	public void setIcognitoMode(boolean b) {

	}

	/**
	 * Tags the view only when the request accepts it. setTag(int, Object) needs a key that is an
	 * application resource id; any other key makes the platform throw.
	 */
	@Override
	public void setChildWebViewInfo(WindowRequest request, int naverToken, int webviewtag, String url) {
		if(request.setWebView(this)){
			setTag(naverToken);
			setTag(webviewtag, url);
		}
	}

	/**
	 * Has no effect until a chrome client is installed; the same holds for the other chrome
	 * listener setters below.
	 */
	@Override
	public void setOnPopupWindowListener(
			OnPopUpWindowListener popupWindowListener) {
		if (mWebChromeClient != null) {
			((InAppWebChromeClient)mWebChromeClient).mPopUpWindowListener = popupWindowListener;
		}
	}

	@Override
	public void setOnScriptWindowListener(OnScriptWindowListener scriptWindowListener) {
		if (mWebChromeClient != null) {
			((InAppWebChromeClient)mWebChromeClient).mScriptWindowListener = scriptWindowListener;
		}
	}

	@Override
	public void setOnResponseCtrlListener(OnResponseCtrlListener responseCtrlListener) {

	}

	/**
	 * Returns the string field set by setWebViewTag, which is separate from the View tags that
	 * setChildWebViewInfo sets.
	 */
	@Override
	public String getWebViewTag() {
		if (tag != null)
			return tag;
		return null;
	}

	@Override
	public void detachView() {

	}

	@Override
	public void attachView() {

	}

	@Override
	public void captureScreen(ScreenCaptureListener capturelistener) {
	}

	/**
	 * Has no effect until a WebViewClient is installed; the same holds for the other client
	 * listener setters.
	 */
	@Override
	public void setOnPageLoadingListener(OnPageLoadingListener pageLoadingListener) {
		if (mWebViewClient != null) {
			((InAppBaseWebViewClient)mWebViewClient).mPageLoadingListener = pageLoadingListener;
		}
	}

	@Override
	public void setOnNaverLoginRequestHandler(OnNaverLoginRequestHandler requestHandler) {
		if (mWebViewClient != null) {
			((InAppBaseWebViewClient)mWebViewClient).mLoginRequestHandler = requestHandler;
		}
	}

	@Override
	public void setOnVideoCustomViewListener(OnVideoCustomViewListener videoCustomViewListener) {
		if (mWebChromeClient != null) {
			((InAppWebChromeClient)mWebChromeClient).mVideoCustomViewListener = videoCustomViewListener;
		}
	}

	@Override
	public boolean getICognitoMode() {
		return false;
	}

	@Override
	public void onSetEmbeddedTitleBar(View tb) {

	}

	/**
	 * A client that is not an InAppWebChromeClient throws ClassCastException here, before anything
	 * is stored.
	 */
	@Override
	public void setWebChromeClient(com.nhn.webkit.WebChromeClient client) {
		mWebChromeClient = (InAppWebChromeClient)client;
		super.setWebChromeClient((InAppWebChromeClient)client);
	}

	/**
	 * A client that is not an InAppBaseWebViewClient throws ClassCastException here.
	 */
	@Override
	public void setWebViewClient(com.nhn.webkit.WebViewClient client) {
		mWebViewClient = (InAppBaseWebViewClient) client;
		super.setWebViewClient((InAppBaseWebViewClient) client);
	}

	@Override
	public void setOnUrlControlLister(OnFormSubmssionListener urlControlLister) {
		if (mWebViewClient != null) {
			((InAppBaseWebViewClient)mWebViewClient).mUrlControlListener = urlControlLister;
		}
	}

	@Override
	public void setOnHttpAuthRequestListener(OnHttpAuthRequestListener httpAuthRequestListener) {
		if (mWebViewClient != null) {
			((InAppBaseWebViewClient)mWebViewClient).mHttpAuthRequestListener = httpAuthRequestListener;
		}
	}

	@Override
	public void setOnGeoLocationAgreementListener(OnGeoLocationAgreementListener geoLocationAgreementListener) {
		if (mWebChromeClient != null) {
			((InAppWebChromeClient)mWebChromeClient).mGeoLocationAgreementListener = geoLocationAgreementListener;
		}
	}

	@Override
	public void setOnReceivedPageInfoListener(OnReceivedPageInfoListener receivedPageInfoListener) {
		if (mWebChromeClient != null) {
			((InAppWebChromeClient)mWebChromeClient).mReceivedPageInfoListener = receivedPageInfoListener;
		}
	}

	@Override
	public void setOnWillStartNewWindowListener( OnWillStartNewWindowListener willStartNewWindowListener) {
	}

	@Override
	public void setOnWebViewCallBackForLogging(OnWebViewCallBackForLogging viewCallBackForLogging) {
		if (mWebViewClient != null) {
			((InAppBaseWebViewClient)mWebViewClient).mOWebViewCallBackForLogging = viewCallBackForLogging;
		}		
	}
	
	@Override
	public void	setOnVisitedHistoryListener(OnVisitedHistoryListener visitedHistoryListener){
		if (mWebViewClient != null) {
			((InAppBaseWebViewClient)mWebViewClient).mVisitedHistoryListener = visitedHistoryListener;
		}
	}

	private String tag = null;

	@Override
	public void setWebViewTag(String tag) {
		this.tag = tag;
	}

	private Object mWebViewContainer = null;

	/**
	 * The fragment or view that holds this web view; its host sets it when it creates the view.
	 */
	public void setWebViewContainer(Object container) {
		mWebViewContainer = container;
	}

	@Override
	public Object getWebViewContainer() {
		return mWebViewContainer;
	}

	/**
	 * Appends the key after a space to the current user agent; for example, "UA" becomes "UA KEY".
	 * Calling it twice appends the key twice.
	 */
	@Override
	public void setDefaultUserAgent(String engine) {
		String key = InAppWebViewSettings.getNaverUserAgentKey(getContext(), engine, false, null);
		String userAgent = getSettings().getUserAgentString();
		getSettings().setUserAgentString(userAgent+" "+key);
	}
	
	/**
	 * Runs from init before mSettings exists, so it must work only on the platform settings
	 * object.
	 */
	@Override
	public void setDefaultWebSettings() {
		android.webkit.WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setDisplayZoomControls(false);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setSavePassword(false);

		// Used only when a page does not declare its own encoding.
		settings.setDefaultTextEncodingName("EUC-KR");
		if (SystemInfo.isPluginSupported()) {
			settings.setPluginState(PluginState.ON);
		}

		settings.setNeedInitialFocus(false);

		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setGeolocationEnabled(true);

		settings.setRenderPriority(RenderPriority.HIGH);
		settings.setDatabaseEnabled(true);

		// The database and app cache paths are built from the application's package name under
		// /data/data.
		settings.setDatabasePath("/data/data/" + getContext().getPackageName() + "/database");
		settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

		// 8 * 1024 * 1024 = 8,388,608 bytes.
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		settings.setAppCachePath("/data/data/" + getContext().getPackageName() + "/cache");
		settings.setAppCacheEnabled(true);
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);

		// AutoPlay 기본값이 아닌 경우 사용자 제스처 없이 미디어 재생 허용
		if (!SystemInfo.isAutoPlayDefault()) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}

		// New windows and script-opened windows are off by default; callers must turn them on
		// explicitly.
		setOpenMultipleWindows(false, false);
		
		// Mixed content and third-party cookies are set only on LOLLIPOP and later, where these
		// APIs exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
		}

		// Reads the user agent as the settings currently leave it, before setDefaultUserAgent can
		// append anything.
		mCustomJSAlert = hasJSAlertBug();

	}

	//TODO isDebug 정리 필요.
	@Override
	public void setPageSourceDebug(boolean _setPageSourceDebug, boolean isDebug) {
		// 소스 로깅
		if (_setPageSourceDebug) {
			mHtmlLog = new HtmlLog();
			addJavascriptInterface(mHtmlLog, "HTMLOUT");
		} else if (mHtmlLog != null) {
			removeJavascriptInterface("HTMLOUT");
			mHtmlLog = null;
		}
		if (mWebViewClient != null) {
			((InAppBaseWebViewClient) mWebViewClient).mDebugScript = _setPageSourceDebug;
		}
	}

	/**
	 * Calls the static hidden CacheManager.setCacheDisabled with the inverted flag. It returns
	 * false if any Throwable occurs, such as when the class or method is absent.
	 */
	protected boolean setFileCacheEnabled(boolean enabled) {
		boolean success = true;
		try {
			Class<?> webViewCacheMgrCls = Class.forName("android.webkit.CacheManager");

			Method method = webViewCacheMgrCls.getDeclaredMethod("setCacheDisabled", new Class[] { boolean.class });
			method.setAccessible(true);
			method.invoke(null, new Object[] { !enabled });
		} catch (Throwable tr) {
			Logger.e("NaverSearch", "Cache Reflection failed", tr);
			success = false;
		}
		return success;
	}
	
	// 자바스크립트 처리를 위한..☆
	@Override
	public boolean isCustomJSAlert(){
		return mCustomJSAlert;
	}

	// Enlarges the page cache through hidden WebSettings APIs, where they exist.
	@Override
	public void setPageCache(){
		if(!SystemInfo.isFixInKK()){
			try {
				int pageCacheSize = 2;
				Class<?> classWebSettingClassic = Class.forName(("android.webkit.WebSettingsClassic"));
				try {
					classWebSettingClassic
							.getMethod("setPageCacheCapacity",
								new Class[] { int.class })
							.invoke(getSettings(), new Object[] { pageCacheSize });
				} catch (Exception e) {
					Logger.write(e);
					// If the capacity call fails, the use_minimal_memory property is not attempted
					// either.
					return;
				}
				try {
					classWebSettingClassic
							.getMethod(
								"setProperty",
								new Class[] { String.class, String.class })
							.invoke(getSettings(),
								new Object[] { "use_minimal_memory", "false" });
				} catch (Exception ex) {
					Logger.write(ex);
				}
			} catch (Exception e){
				try {
					android.webkit.WebSettings.class
							.getMethod("setPageCacheCapacity",
								new Class[] { int.class })
							.invoke(getSettings(), new Object[] { 2 });
				} catch (Exception ex) {
					Logger.write(ex);
				}
			}
		}
	}
	
	/**
	 * 120 sets text to 120 percent of normal size and 100 restores normal size.
	 */
	@Override
	public void setTextZoom(boolean isHdVersion){
		if(isHdVersion){
			getSettings().setTextZoom(120);
		}else{
			getSettings().setTextZoom(100);
		}
	}
	
	@Override
	public void setOpenMultipleWindows(boolean isSupportMultiWindow, boolean jsCanOpenWindow){
		android.webkit.WebSettings settings = getSettings();
		settings.setSupportMultipleWindows(isSupportMultiWindow);
		settings.setJavaScriptCanOpenWindowsAutomatically(jsCanOpenWindow);
	}
	
	/**
	 * Returns 0 after destroy. If the reflective call fails, the exception is ignored and the
	 * match count is still returned.
	 */
	@Override
	public int findAll(String find) {
		int nResult = 0;
		
		if (bIsDestroyed) {
			return nResult;
		}

		nResult = super.findAll(find);	
		
		// 숨겨진 setFindIsUp(true) 호출로 찾기 상태를 켠다.
		try {
			Method method = WebView.class.getMethod(
				"setFindIsUp", new Class[] { boolean.class });
			method.invoke(this, new Object[]{true});
		} catch (Exception e) {
		}
				
		return nResult;
	}

	/**
	 * Assumes the parent is a ViewGroup; any other ViewParent throws ClassCastException.
	 */
	@Override
	public void removeFromParent() {
		ViewGroup viewParent = (ViewGroup) this.getParent();
		if (viewParent != null) {
			viewParent.removeView(this);
		}
	}

	@SuppressLint("NewApi") 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bIsDestroyed) {
			return true;
		}
		if (mTouchListener != null) {
			mTouchListener.onTouch(InAppBaseWebView.this, event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * After destroy, this and performLongClick report true without performing the click.
	 */
	@Override
	public boolean performClick() {
		boolean bRet = true;
		if (!bIsDestroyed) {
			bRet = super.performClick();
		}
		return bRet;
	}

	@Override
	public boolean performLongClick() {
		boolean bRet = true;
		if (!bIsDestroyed) {
			bRet = super.performLongClick();
		}
		return bRet;
	}

	@Override
	public void setToolbarOnTouchListener(OnTouchListener touchListener) {
		mTouchListener = touchListener;
	}
	
	@Override
	public void setOnProgressChangedListener(OnProgessChangedListener progessChangedListener){
		if (mWebChromeClient != null) {
			((InAppWebChromeClient)mWebChromeClient).mProgessChangedListener = progessChangedListener;
		}
	}
	/**
	 * Reads the digits between "Chrome/" and the next dot. For example, "Chrome/45.0.2454.94"
	 * gives 45, so the result is true for i = 40. It returns false when the marker is missing or
	 * at index 0, or when the text between is not a number.
	 */
	@Override
	public boolean isChromeOverVersion(int i) {
		String ua = getSettings().getUserAgentString();
		int pos = ua.indexOf("Chrome/");
		if (pos > 0) {
			int dot = ua.indexOf(".", pos+7);
			if (dot > 0) {
				String version = ua.substring(pos+7, dot).trim();
				try {
					int major = Integer.parseInt(version);
					if (major >= i) {
						return true;
					}
				} catch (Exception err) {
				}
			}
		}
		
		return false;
	}
	@Override
	public void setNetworkImageBlock(boolean on) {
	}
	@Override
	public void setManualFocusEnabled(boolean b) {
	}
	@Override
	public void setOnScreenChangeListener(OnScreenChangeListener screenChangeListener) {
		if (mWebChromeClient != null) {
		}
	}

	@Override
	public void setOnFirstFrameListener(OnFirstFrameListener firstFrameListener) {
	}
	
	@Override
	public void setOnRendererCrashListener(OnRendererCrashListener crashListener) {
	}

    /**
     * Same parse as isChromeOverVersion with a fixed threshold: true for a major version of 40 or
     * more. The result is stored in mCustomJSAlert.
     */
    boolean hasJSAlertBug(){
    	//non-default Chrome/40
    	String ua = getSettings().getUserAgentString();
    	int pos = ua.indexOf("Chrome/");
    	if(pos > 0){
    		int dot = ua.indexOf(".", pos + 7);
    		if(dot > 0){
    			String version = ua.substring(pos + 7, dot).trim();
    			int major = 0;
    			try{
    				major = Integer.parseInt(version);
    			}catch(Exception e){
    				return false;
    			}
    			if(major >= 40 ){
    				return true;
    			}
    		}
    	}
    	return false;
    }

    //////////////////////////////////////////////////////////////////////

    /***
	 * 텍스트 선택 모드 진입: selectText, emulateShiftHeld, 마지막으로 Shift 키 이벤트 순으로 시도
	 ***/
	public void selectAndCopyText(){
		try{
			WebView.class.getMethod("selectText").invoke(this);
		}catch (Exception e){
			try{
				WebView.class.getMethod("emulateShiftHeld").invoke(this);
			}catch (Exception e1){
				KeyEvent shiftPressEvent = new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
				shiftPressEvent.dispatch(this);
			}
		}
	}
	
}
