package com.nhn.android.search.ui.control.searchwindow.suggest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.inappwebview.fragment.RendererCrashManager;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;
import com.nhn.android.inappwebview.plugins.DefaultUriPlugIn;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.crashreport.AbstractReportSender;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.crashreport.NativeError;
import com.nhn.android.search.dao.KeywordUrlChecker;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.android.search.ui.control.searchwindow.SearchWindow;
import com.nhn.webkit.CookieSyncManager;
import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 검색창의 자동완성 목록을 구성하는 웹뷰
 */
public class SuggestIndexWebViewFragment extends InAppWebViewFragment implements OnWebViewScrollChangedListener {
    private SearchWindow searchWindow = null;
    /**
     * True once the finishload signal has been handled for the current pageUrl. loadOrDefer clears
     * it, and while it is false, keyword and history updates are not sent to the page.
     */
    private boolean pageLoaded;
    /**
     * Set by loadOrDefer when loading is postponed. While it is true, loadKeyword does not start a
     * load; retryPendingLoad clears it.
     */
    private boolean loadPending;
    /**
     * Latest input from loadKeyword, kept so the finishload handler can inject it into a page that
     * was not ready when the keyword arrived.
     */
    private String keyword;
    /**
     * Address of the suggestion page; processUrl lets any URL that starts with it load normally in
     * the WebView.
     */
    private String pageUrl;
    private OnNaverLoginRequestHandler loginRequestHandler;
    private DefaultUriPlugIn uriPlugIn;

    public SuggestIndexWebViewFragment() {
        searchWindow = null;
        pageLoaded = false;
        loadPending = false;
        pageUrl = null;
        keyword = null;
        mWebViewTimerManually = true;
    }

    /**
     * Builds a script that calls oAutoComplete.setValue with the keyword as a double-quoted
     * JavaScript string. Backslashes are doubled before quotes are escaped, because the other
     * order would double the backslash just added in front of each quote. For the input a"b\ the
     * result is oAutoComplete.setValue("a\"b\\");. An empty keyword passes through unchanged, and
     * a null one is formatted as the text null.
     */
    private String setAutoCompleteValue(String keyword) {

        if (!TextUtils.isEmpty(keyword)) {
            if (keyword.contains("\\")) {
                keyword = keyword.replaceAll("\\\\", "\\\\\\\\");
            }
            if (keyword.contains("\"")) {
                keyword = keyword.replaceAll("\"", "\\\\\"");
            }
        }

        return String.format("oAutoComplete.setValue(\"%s\");", keyword);
    }

    /**
     * Decodes percent-escapes as UTF-8. If the first attempt throws IllegalArgumentException,
     * every %% is rewritten to %25% so that the first percent sign becomes a literal; for example,
     * a%%41 turns into a%25%41 and decodes to a%A. A second failure propagates as
     * IllegalArgumentException, which processUrl catches.
     */
    private String decodeUrl(String url) throws UnsupportedEncodingException {
        String result = null;
        try {
            result = URLDecoder.decode(url, "UTF-8");
        } catch (IllegalArgumentException e) {
            result = URLDecoder.decode(url.replace("%%","%25%"), "UTF-8");
        }
        return result;
    }

    /**
     * Starts the load postponed by loadOrDefer, unless the page has already finished loading or no
     * address was stored. The pending flag is cleared either way, so later loadKeyword calls may
     * start loads again.
     */
    void retryPendingLoad() {
        loadPending = false;
        if (!pageLoaded && !TextUtils.isEmpty(pageUrl)) {
            loadUrl(pageUrl);
        }
    }

    public void setLoginRequestHandler(OnNaverLoginRequestHandler loginRequestHandler) {
        this.loginRequestHandler = loginRequestHandler;
    }

    public void setSearchWindow(SearchWindow searchWindow) {
        this.searchWindow = searchWindow;
    }

    /**
     * Stores url in pageUrl and clears pageLoaded, so the next finishload callback injects
     * state again. An empty url is ignored. When loadNow is false, loadPending stops loadKeyword
     * from starting the load; retryPendingLoad starts it later.
     */
    void loadOrDefer(String url, boolean loadNow) {
        if (!TextUtils.isEmpty(url)) {
            pageUrl = url;
            pageLoaded = false;
            if (loadNow) {
                loadUrl(url);
            } else {
                loadPending = true;
            }
        }
    }

    /**
     * Records the keyword and returns true when it was sent to the loaded page right away.
     * Otherwise it returns false and the keyword waits for the finishload handler. In that case,
     * if no load is pending and the view exists, the current load is stopped and pageUrl is loaded
     * again so the page can report finishload.
     */
    boolean loadKeyword(final String keyword) {
        this.keyword = keyword;
        Logger.d("SearchWindowSuggestIndexWebView", "loadKeywordUrl() keyword = " + keyword);
        if (pageLoaded == true) {
            CommonUtil.evaluateScript(mWebView, setAutoCompleteValue(keyword));
            return true;
        } else {
            if (!loadPending) {
                // Before the fragment's view exists (a keyword set in the activity's onCreate)
                // only the keyword is kept; finishload injects it later.
                if (mWebView != null){
                    mWebView.stopLoading();
                    loadUrl(pageUrl);
                }
            }
            return false;
        }

    }

    /**
     * Sends a key list, plus an optional message as a second argument, to oAutoComplete.setHistory
     * through a javascript: URL, escaping the key list like the keyword in setAutoCompleteValue.
     * Returns false without sending anything until the page has loaded; nothing is queued for
     * later.
     */
    boolean setHistory(String keyList, String message) {
        if (pageLoaded == true) {
            if(!TextUtils.isEmpty(keyList)) {
                if(keyList.contains("\\") == true) {
                    keyList = keyList.replaceAll("\\\\", "\\\\\\\\");
                }
                if(keyList.contains("\"") == true) {
                    keyList = keyList.replaceAll("\"", "\\\\\"");
                }
            }
            if (TextUtils.isEmpty(message) == true) {
                loadUrl("javascript:oAutoComplete.setHistory(\"" + keyList + "\");");
            } else {
                loadUrl("javascript:oAutoComplete.setHistory(\"" + keyList + "\", \"" + message + "\");");
            }
            return true;
        }
        return false;
    }

    public void resumeWebView() {
        mWebView.onResume();
    }

    /**
     * Every load, including the javascript: URLs from setHistory, goes straight to mWebView, so
     * this may be called only after the view has been created.
     */
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void pauseWebView() {
        mWebView.onPause();
    }

    @Override
    public Activity getParentActivity() {
        // Casts the SearchWindow's context, so setSearchWindow must have been called with a window
        // whose context is an Activity.
        return (Activity) searchWindow.getContext();
    }

    /**
     * Requests to start an activity for a result are dropped here.
     */
    @Override
    public void startActivityForResultOnFr(Intent intent, int requestCode) {
    }

    @Override
    public void onCreatedWebViewLayout(ViewGroup baseLayout, WebView webView) {
        // On the NAVER WebView engine, mCallingWebViewCycle is cleared before the base class
        // builds the layout.
        if (WebEngine.isNaverWebView()) {
            mCallingWebViewCycle = false;
        }
        super.onCreatedWebViewLayout(baseLayout, webView);
        uriPlugIn = new DefaultUriPlugIn(this);
        mWebView.setDefaultUserAgent("search");
        mWebView.getSettingsEx().setSupportZoom(false);
        mWebView.setScrollChangeListener(this);
        // The login handler is read only here, so setLoginRequestHandler must be called before the
        // view is created. The loadKeyword call that follows passes an empty string when no
        // keyword is stored, and it starts the first load of pageUrl unless loadOrDefer postponed
        // it.
        mWebView.setOnNaverLoginRequestHandler(loginRequestHandler);

        // initialize view
        // StartLoad
        loadKeyword(TextUtils.isEmpty(keyword) ? "" : keyword);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onOverScrolled(int arg0, int arg1, boolean arg2, boolean arg3) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.d("SearchWindowSuggestIndexWebView", "onPageFinished url = " + url);
        // Flushes cookies after each finished page so that cookies set by the suggestion page are
        // written to storage.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap icon) {
        Logger.d("SearchWindowSuggestIndexWebView", "onPageStarted url = " + url);

        // The page start is routed through processUrl too, so custom URLs are acted on as soon as
        // a navigation starts; the return value is ignored here.
        if (url != null) {
            processUrl(new StringBuffer(url));
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String msg, String failingUrl) {
        Logger.d("SearchWindowSuggestIndexWebView", "onPageFinished errorCode = " + errorCode + " failingUrl = " + failingUrl);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request 300 ms later, from the view's message queue, so the
        // page is never shown past the error.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.cancel();
            }
        }, 300);
    }

    /**
     * When renderer dump files exist, the listener turns each delivered dump into a NativeError
     * carrying the dump id and encoded text. It uses a fixed NOREPORT marker instead when
     * reporting is off or the dump is missing. The inner noReport parameter shadows the method's
     * own, and report failures are only printed.
     */
    @Override
    protected void onReportCrash(boolean noReport) {
        File[] dumps = RendererCrashManager.getDumpFileList(getActivity());

        if(dumps != null && dumps.length > 0) {
            RendererCrashManager.sendDumpFile(getActivity().getApplicationContext(), new RendererCrashManager.OnSendDumpListener() {

                public void onCrashDump(RendererCrashManager.EncodedDump dump, boolean noReport) {
                    try {
                        NativeError error = null;
                        if(noReport || dump == null || dump.mEncodedDump == null) {
                            error = new NativeError("NAVERWEBVIEW_DUMP NOREPORT (3)");
                        } else {
                            String errorLog = "NAVERWEBVIEW_DUMP RENDER (" + dump.mDumpId + ") --------\r\n" + dump.mEncodedDump + "--------\r\n";
                            error = new NativeError(errorLog);
                        }
                        CrashReporter.getInstance(SearchApplication.getAppContext()).sendReport(AbstractReportSender.SendLevel.ERROR, null, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onScrollChanged(WebView view, int l, int t, int oldl, int oldt) {
        // Only vertical movement counts. It hides the keyboard unless the search field has focus,
        // so scrolling the list while typing keeps the keyboard up.
        if (t != oldt) {
            if (searchWindow.editText.isFocused()) {
                // keyboard remained
            } else {
                searchWindow.showKeyboard(false);
            }
        }

    }

    @Override
    public void onSizeChanged(WebView view, int w, int h, int ow, int oh) {
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it. Checks run in
     * order: empty input, then URLs starting with pageUrl (false, so the page itself loads), then
     * the first finishload of this load, the cr.naver.com and cc.naver.com hosts (left to the
     * WebView), extendKeyword links, search result pages, URLs the DefaultUriPlugIn matches, and
     * finally everything else.
     */
    @Override
    protected boolean processUrl(StringBuffer urlParam) {
        Logger.d("SearchWindowSuggestIndexWebView", "processUrl() url = " + urlParam);

        boolean handleUrlLoading = false;
        String urlString = urlParam.toString();
        if (TextUtils.isEmpty(urlString)) {
            handleUrlLoading = true;
            Logger.e("SearchWindowSuggestIndexWebView", "processUrl urlParam is null");
        } else {

            if (!TextUtils.isEmpty(pageUrl)) {
                int index = TextUtils.indexOf(urlParam, pageUrl);
                if (index == 0) {
                    return false;
                }
            }

            // Runs only for the first finishload after loadOrDefer and builds one script. On the
            // app's first use it switches the autocomplete preference on, sets the initialized
            // flag and queues oAutoComplete.unuse(). It then adds the stored keyword, whose
            // presence also shows the suggestions through the hosting
            // SearchWindowSuggestListActivity, and then notifyLoginOrNot. Example: keyword ab
            // while logged out gives oAutoComplete.setValue("ab");notifyLoginOrNot(false);.
            if (urlString.startsWith("naverapp://finishload") && pageLoaded == false) {
                StringBuilder sb = new StringBuilder();

                if (!AppPreferences.getInstance().isAutoCompleteInitialized()) {
                    //first Load
                    AppPreferences.getInstance().setValue("keyUseSearchAutoComplete", Boolean.valueOf(true));
                    AppPreferences.getInstance().setAutoCompleteInitialized(true);
                    sb.append("oAutoComplete.unuse();");
                }
                if (!TextUtils.isEmpty(keyword)) {
                    sb.append(setAutoCompleteValue(keyword));
                    ((SearchWindowSuggestListActivity) getActivity()).setSuggestVisible(true);
                }

                boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
                sb.append("notifyLoginOrNot("+isLoggedIn + ");");
                CommonUtil.evaluateScript(mWebView, sb.toString());
                // From here on, loadKeyword and setHistory send to the page directly instead of
                // waiting.
                pageLoaded = true;
                handleUrlLoading = true;
            } else if (urlString.startsWith("http://cr.naver.com/") == true || urlString.startsWith("http://cc.naver.com/") == true) {
                handleUrlLoading = false;
            } else if (KeywordUrlChecker.isExtendKeywordUrl(urlString)) {
                urlString = urlString.replace("naverapp://extendKeyword?keyword=", "");
                if (TextUtils.isEmpty(urlString)) {
                    handleUrlLoading = false;
                    Logger.e("SearchWindowSuggestIndexWebView", "processUrl isSuggestKeyword is null");
                } else {
                    String decodeUrlString = null;
                    try {
                        // A keyword that still fails to decode is dropped and the URL is reported
                        // as handled, so nothing is loaded.
                        decodeUrlString = decodeUrl(urlString);
                    } catch (Exception ex) {
                        //Crash 막기위해 예외처리
                        return true;
                    }
                    Logger.d("SearchWindowSuggestIndexWebView", "isSuggestKeyword = " + decodeUrlString);
                    // The decoded keyword replaces the search field text, focus and keyboard
                    // return to the field, and the list scrolls back to its top.
                    searchWindow.editText.requestFocus();
                    searchWindow.setKeywordText(decodeUrlString, false);

                    searchWindow.showKeyboard(true);
                    mWebView.scrollTo(0, 0);

                    handleUrlLoading = true;
                }
            } else if (urlString.contains("m.search.naver.com") == true) {
                // Search result URLs on m.search.naver.com are handed to the SearchWindow instead
                // of loading inside the suggestion view.
                searchWindow.searchKeyword(urlString);
                handleUrlLoading = true;
            } else if (uriPlugIn.isMatchedURL(urlParam.toString())) {
                // URLs the DefaultUriPlugIn matches but does not process fall back to a search
                // with the same URL.
                if (uriPlugIn.processURL(mWebView, urlParam.toString(), null)) {
                    handleUrlLoading = true;
                } else {
                    searchWindow.searchKeyword(urlString);
                    handleUrlLoading = true;
                }
            } else {
                // Every other URL is also passed to searchKeyword and kept out of the WebView.
                searchWindow.searchKeyword(urlString);
                handleUrlLoading = true;
            }
        }

        return handleUrlLoading;
    }

    @Override
    public void scrollcomputed(int scrollx) {
    }

    /**
     * A null URL is blocked. Otherwise processUrl decides, and a buffer left empty after
     * processUrl is also blocked.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d("SearchWindowSuggestIndexWebView", "shouldOverrideUrlLoading url : " + url);

        boolean handleURLLoading;
        if (url == null) {
            handleURLLoading = true;
        } else {
            StringBuffer urlParam = new StringBuffer(url);

            handleURLLoading = processUrl(urlParam);

            if (urlParam.length() == 0) {
                handleURLLoading = true;
            }
        }

        return handleURLLoading;
    }
}
