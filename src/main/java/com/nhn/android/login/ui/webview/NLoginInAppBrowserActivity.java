/*
 * Hosts a WebView that opens a URL passed in the launching intent, with back, forward,
 * open-externally and close icons and a progress bar. Page loads pass through the WebViewClient,
 * which asks the web view plug-in to classify each URL: some end the activity or return a result
 * through LineLoginResultHelper, some start login or logout processing, and the rest load in
 * place. In login mode (IS_FOR_LOGIN) an auth-final URL starts LoginProcessor.loginWithType, and
 * its callback sets the activity result and then follows a redirect URL or finishes. onCreate runs
 * readIntent before initViews, because initViews reads linkUrl, userAgent and isForLogin, and it
 * runs setupKeyboardListener last, because that needs wholeView and naviBar. skipReload is shared
 * between URL interception and onActivityResult, and decides whether the page reloads when another
 * activity returns.
 */
package com.nhn.android.login.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginResultType;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.LoginProcessor;
import com.nhn.android.login.proguard.LoginCallbackAdapter;
import com.nhn.android.login.proguard.LineLoginResultHelper;
import com.nhn.android.login.ui.NLoginGlobalDefaultActivity;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

/**
 * Activity that also listens for clicks on its own four navigation icons; mContext,
 * mPassActivityResultCode and the progress dialog helpers come from NLoginGlobalDefaultActivity.
 */
public class NLoginInAppBrowserActivity extends NLoginGlobalDefaultActivity implements View.OnClickListener {

    // Intent에 전달하는 입력 데이터
    public class InAppBrowserInIntentData {
        /**
         * readIntent reads these extras; INAPP_URL is the first page loaded, and it stays the
         * open-externally target until onPageStarted replaces linkUrl.
         */
        public static final String INAPP_URL = "LINK_URL_STRING";
        /**
         * When this extra is absent or empty, the WebView keeps its default UA and the app UA is
         * appended; otherwise the given string replaces the UA entirely.
         */
        public static final String USER_AGENT = "USER_AGENT";
        /**
         * NLSS 인증만 수행함. ( 아이디 선택 패쉬 ) 자동로그인 off, OTN 미지원용
         */
        public static final String IS_FOR_LOGIN = "IS_FOR_LOGIN";
        // NLOGIN 인증용 LOGIN_ID , LOGIN_TYPE (id 선택화면 위한 정보)
        public static final String LOGIN_ID = "LOGIN_ID";
        // NLOGIN 인증용 LOGIN_ID , LOGIN_TYPE (id 선택화면 위한 정보)
        public static final String LOGIN_TYPE = "LOGIN_TYPE";
    }

    // Intent에 전달하는 출력 데이터
    public class InAppBrowserOutIntentData {
        /**
         * These extras are filled only on a failed login that has no redirect URL and a non-empty
         * result text, together with WEBAUTH_RESULT_FAIL.
         */
        public static final String RESULT_CODE = "RESULT_CODE";
        public static final String RESULT_TEXT = "RESULT_TEXT";
        public static final String RESULT_TITLE = "RESULT_TITLE";
    }

    /**
     * onActivityResult uses these codes to tell the two file chooser paths apart; any other
     * request code falls through to the reload logic.
     */
    public class InAppBrowserRequestCode {
        public static final int FILE_CHOOSE = 1100;
        public static final int FILE_CHOOSE_LOLLOPOP = 1101;
    }

    /**
     * Only progress updates and file choosing do real work here; the other overrides just delegate
     * to WebChromeClient.
     */
    public class InAppWebChromeClient extends WebChromeClient {

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#getVideoLoadingProgressView()
         */
        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#onHideCustomView()
         */

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit .WebView, int)
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // progressBar is assigned in initViews after loadUrl has been issued, so this check
            // covers a callback that arrives before then.
            if (null != progressBar) {
                progressBar.setProgress(newProgress);
            }
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#onShowCustomView(android.view.View, android.webkit.WebChromeClient.CustomViewCallback)
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Only one chooser may be pending; an outstanding callback is answered with null,
            // which reads as a cancel, before it is replaced, so the earlier page request is not
            // left waiting.
            if (null != fileCallbackLollipop) {
                fileCallbackLollipop.onReceiveValue(null);
                fileCallbackLollipop = null;
            }

            fileCallbackLollipop = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Only images are offered, whatever the page's input element asks for.
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, "File Chooser"), InAppBrowserRequestCode.FILE_CHOOSE_LOLLOPOP);
            // Returning true commits to delivering a result through filePathCallback;
            // onActivityResult does so under FILE_CHOOSE_LOLLOPOP.
            return true;
        }


        // The undocumented magic method override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // The one- and two-argument forms delegate to the three-argument form with nulls, so
            // all three share one request path.
            openFileChooser(uploadMsg, null, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, null, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            // The single-Uri callback is kept until onActivityResult handles FILE_CHOOSE.
            fileCallback = uploadMsg;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, "File Chooser"), InAppBrowserRequestCode.FILE_CHOOSE);
        }

    }

    /**
     * Routes each URL through marketPlugIn and webViewPlugIn; what the client does depends on
     * isForLogin, which readIntent sets before initViews creates this client.
     */
    public class InAppWebViewClient extends WebViewClient {

        private SimpleAndroidMarketPlugIn marketPlugIn = null;
        private NLoginGlobalWebViewPlugIn webViewPlugIn = null;

        public InAppWebViewClient() {
            super();
            // Both plug-ins take mContext, so this client must be built after onCreate has set it;
            // initViews does that.
            marketPlugIn = new SimpleAndroidMarketPlugIn(mContext);
            webViewPlugIn = new NLoginGlobalWebViewPlugIn(mContext);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onFormResubmission(android.webkit. WebView, android.os.Message, android.os.Message)
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        /*
         * 웹뷰에서 한 페이지의 로딩이 모두 종료(redirect 포함) 되었을 때 호출
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            if (LoginConfig.debugMode) {
                Logger.debug("InAppWebViewClient", "onPageFinished() url:" + url);
            }

            // 회원가입 페이지에서 가입 완료 시 처리
            if (webViewPlugIn.isRegisteringSuccess(url)) {
                // Once set, the flag is never cleared, and the close icon then ends through
                // LineLoginResultHelper.finishWithFailure instead of a plain finish.
                setRegisteringSuccess(true);
            }

            // 프로그레스 바 초기화 해줌.
            if (null != progressBar) {
                // Hides the bar that onPageStarted showed for this load.
                progressBar.setVisibility(View.GONE);
            }

            // ToreBack , GotoForward 아이콘이 active?
            updateNavButtons();
        }

        /*
         * 웹뷰에서 한 페이지의 로딩이 시작될 때 호출. 여기서 처리해야 subModule등을 수행할 수 있음.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (LoginConfig.debugMode) {
                Logger.debug("InAppWebViewClient", "onPageStart() url:" + url);
            }

            // The final-URL check runs here in both modes, while shouldOverrideUrlLoading checks
            // it only in login mode; onPageStarted also fires for loadUrl calls, which
            // shouldOverrideUrlLoading does not see.
            if (null != webViewPlugIn) {
                if (webViewPlugIn.isFinalUrl(url)) {
                    Logger.debug("InAppWebViewClient", "onPageStart() FINISH url:" + url);
                    // Stopping and finishing before super returns early, so the progress bar is
                    // never shown and linkUrl keeps the previous page.
                    webView.stopLoading();
                    finish();
                    return;
                }
            }

            // 로그인 view 만 불려져야 한다면, 아래의 로그인 수행 외에 다른 webviewplug-in 은 수행안함.
            if (!isForLogin) {
                // 익명, 복수 로그인은 웹뷰로 호출되는 로그인 요청에 때라서 완전히 로그인, otn 로그인, 로그아웃 을 수행하도록 해야함.
                if (null != webViewPlugIn) {
                    // isLoginURL: 1, 2 = 로그인 요청 (2 = OTN), 3 = 로그아웃
                    int loginMode = webViewPlugIn.isLoginURL(url);
                    // Login requests (1, or 2 for OTN) set skipReload, so a later onActivityResult
                    // reloads only if the user ended up logged in; a logout (3) clears it so that
                    // return always reloads.
                    if (loginMode > 0) {
                        if (2 == loginMode || 1 == loginMode) {
                            skipReload = true;
                        } else {
                            skipReload = false;
                        }
                        // processURL gets logoutCallback only for mode 3; when it reports the URL
                        // as handled, the load is stopped and the progress and linkUrl steps below
                        // are skipped.
                        if (webViewPlugIn.processURL(isForLogin, view, url,
                                (loginMode == 3) ? logoutCallback : null)) {
                            webView.stopLoading();
                            return;
                        }
                    }
                }
            }

            super.onPageStarted(view, url, favicon);

            // 프로그레스 바 초기화 해줌.
            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Tracks the page now loading, so the goto icon opens the page the user sees rather
            // than the first URL.
            linkUrl = url;

            // resumeTimers acts on the JavaScript timers of every WebView in the process, not only
            // this one.
            webView.resumeTimers();
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Legacy error overload; like the newer one, it only hides the progress bar and
            // delegates.
            if (LoginConfig.debugMode) {
                Logger.debug("InAppWebViewClient", "onReceivedError() errorCode:" + errorCode + " , desc:" + description
                        + ", url:" + failingUrl);
            }

            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, android.webkit.WebResourceRequest, android.webkit.WebResourceError)
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // This overload is reported for subresources as well, so a failing image or script can
            // hide the bar while the main page is still loading.
            if (LoginConfig.debugMode) {
                Logger.debug("InAppWebViewClient", "onReceivedError() errorCode:" + error.getErrorCode() + " , desc:"
                        + error.toString() + ", url:" + request.getUrl());
            }

            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }

            super.onReceivedError(view, request, error);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android .webkit.WebView, java.lang.String) loadUrl 또는 a 태그에 있는 스킴 처리용 plug-in
         * instance
         */

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks run in a fixed order, and the first match wins: market scheme, SNS result
            // pages, sound captcha, then mode-specific login handling, then extension URLs, and
            // otherwise an explicit load.
            if (LoginConfig.debugMode) {
                Logger.debug("InAppWebViewClient", "shouldOverrideUrlLoading() url:" + url);
            }

            // 스킴 처리용 plug-in
            if (marketPlugIn != null && marketPlugIn.isMatchedURL(url)) {
                return marketPlugIn.processURL(view, url, null);
            }

            if (null != webViewPlugIn) {
                // 소셜 연동 해제에 성공하고 next 버튼을 누를 경우(dummy 페이지 호출) 종료 시켜줌.
                if(webViewPlugIn.isSnsUpdateSuccessUrl(url)) {
                    webView.stopLoading();
                    LineLoginResultHelper.finishWithCancel((Activity)mContext);
                    return true;
                }

                if(webViewPlugIn.isSnsUpdateFailUrl(url)) {
                    webView.stopLoading();
                    finish();
                    return true;
                }

                if (webViewPlugIn.isSnsJoinSuccessUrl(url)) {
                    webView.stopLoading();
                    LineLoginResultHelper.finishWithFailure((Activity) mContext);
                    return true;
                }

                if (webViewPlugIn.isSnsJoinRequestUpdateUrl(url)) {
                    webView.stopLoading();
                    LineLoginResultHelper.finishWithAbort((Activity) mContext);
                    return true;
                }

                if (webViewPlugIn.isSoundCaptchaUrl(url)) {
                    // Sound captcha URLs go to an external audio handler as an ACTION_VIEW with an
                    // audio MIME type instead of loading in the page.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "audio/*");
                    startActivity(intent);
                    return true;
                }

                // In login mode only the final URL, OTN requests and the auth-final URL are
                // handled here; anything else falls through to the extension check and the plain
                // load.
                if (isForLogin) {
                    if (webViewPlugIn.isFinalUrl(url)) {
                        Logger.debug("InAppWebViewClient", "shouldOverrideUrlLoading() FINISH url:" + url);
                        webView.stopLoading();
                        finish();
                        return true;
                    }

                    // 2 = OTN 로그인 요청
                    if (webViewPlugIn.isLoginURL(url) == 2) {
                        // OTN login is not supported in login mode: a toast is shown and the
                        // navigation is swallowed by returning true without loading.
                        Toast.makeText(mContext, R.string.nloginglobal_signin_not_support_otn, Toast.LENGTH_LONG).show();
                        return true;
                    } else if (webViewPlugIn.isAuthFinalForXML(url)) {
                        if (LoginConfig.debugMode) {
                            Logger.debug("InAppWebViewClient", "id        = " + loginId);
                            Logger.debug("InAppWebViewClient", "loginType = " + loginType);
                        }
                        // The login is run natively with the id and type read from the intent, and
                        // loginResultHandler later decides whether to redirect, finish or set a
                        // failure result.
                        LoginProcessor.loginWithType(NLoginInAppBrowserActivity.this, url, loginId, loginType, false,
                                loginResultHandler);
                        return true;
                    }
                    // 아래 명시된 로그인 요청 url 에 관련한 처리만 수행하도록 한다.
                    // OSP, 복수, 익명 로그인
                }
                else {

                    // Same classification as in onPageStarted, but no stopLoading is needed,
                    // because returning true already cancels the navigation.
                    int loginMode = webViewPlugIn.isLoginURL(url);
                    if (loginMode > 0) {
                        if (2 == loginMode || 1 == loginMode) {
                            skipReload = true;
                        } else {
                            skipReload = false;
                        }
                        if (webViewPlugIn.processURL(isForLogin, view, url, (loginMode == 3) ? logoutCallback : null)) {
                            return true;
                        }
                    }
                }

                // Extension URLs are the last plug-in hook, tried only after every earlier check
                // has declined.
                if (webViewPlugIn.processExtensionUrl(NLoginInAppBrowserActivity.this, url)) {
                    return true;
                }

            }

            // default의 수행이 normal URL인 경우
            view.loadUrl(url);

            // Unmatched URLs are loaded explicitly and true is returned, so every navigation stays
            // in this WebView, and onPageStarted then runs its own checks on it.
            return true;
        }
    }

    /**
     * Exposed to page JavaScript as "AndroidLoginWebView", so a page can close the activity by
     * calling closeWebView.
     */
    public class InAppBrowserJavascriptInterface {
        Context context;

        InAppBrowserJavascriptInterface(Context c) {
            context = c;
        }

        /**
         * On API 17 and above, only methods carrying this annotation can be reached from
         * JavaScript.
         */
        @JavascriptInterface
        public void closeWebView() {
            ((Activity) context).finish();
        }
    }

    /**
     * Starts as the INAPP_URL extra and is replaced on each page start; the goto icon opens it
     * externally.
     */
    private String linkUrl;
    private String userAgent = null;
    private ImageView backKey, forwardKey, gotoKey, endKey;
    private LinearLayout naviBar;
    private LinearLayout wholeView;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Set once in readIntent; it selects login-only URL handling and turns off the download
     * hand-off.
     */
    private boolean isForLogin;
    private LoginCallbackAdapter loginResultHandler;
    // onActivityResult 에서 webview.reload 생략 또는 수행 처리용
    private boolean skipReload = false;
    private LoginType loginType;
    private String loginId;
    /**
     * Set when the plug-in reports a finished sign-up page, and read only by the close icon.
     */
    private boolean registeringSuccess = false;

    /**
     * The pending chooser callbacks, one for each chooser path; each is nulled once its result is
     * delivered, so it is answered once.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackLollipop;

    /**
     * Passed to processURL only for logout URLs; it shows a progress dialog, then reloads the page
     * once the logout ends, whatever the result.
     */
    private LogoutEventCallBack logoutCallback = new LogoutEventCallBack() {

        @Override
        public void onLogoutStart() {
            showProgressDlg(mContext, R.string.nloginglobal_signin_logging_out, null);
        }

        @Override
        public void onLogoutResult(boolean result) {
            //  페이지 reload
            hideProgressDlg();
            webView.reload();
        }
    };

    /**
     * Called from readIntent after mContext is set; the adapter has to exist before
     * shouldOverrideUrlLoading can pass it to LoginProcessor.
     */
    private void setupLoginHandler() {
        loginResultHandler = new LoginCallbackAdapter(mContext) {
            @Override
            public void onRequestStart(LoginType type, String idList) {
                super.onRequestStart(type, idList);
                showProgressDlg(mContext, R.string.nloginglobal_signin_signing_in, null);
            }

            @Override
            public void onResult(LoginType type, String idList, LoginResult loginResult) {
                super.onResult(type, idList, loginResult);
                hideProgressDlg();

                // mInAppViewUrl, when present, is followed on both success and failure, and the
                // activity stays open.
                String url = loginResult.mLoginResultInfo.mInAppViewUrl;
                if (loginResult.isLoginSuccess()) {

                    try {
                        // When an ID-selection screen launched this activity, the effective id is
                        // returned as "selected_id"; any exception in that lookup falls back to a
                        // plain RESULT_OK.
                        if (NLoginGlobalUIManager.isCalledFromSelectingIdActivities(mContext)) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra(
                                    "selected_id",
                                    loginResult.mAccountInfo.mEffectiveId));
                        } else {
                            setResult(Activity.RESULT_OK);
                        }
                    } catch (Exception e) {
                        setResult(Activity.RESULT_OK);
                    }

                    // The result is already set here, so following the redirect keeps the activity
                    // open with RESULT_OK waiting for whenever it finishes.
                    if (null != url && url.length() > 0) {
                        // 만약 inapp view 용 url 이 지정되어 있는 추후 프로세스 처리 (redirect 처리)
                        webView.loadUrl(url);
                    }
                    else {
                        // 현재 activity 종료하고, setter 가 동록되어 있는 경우 콜백을 수행시켜줌.
                        if (null != AppGlobals.loginSuccessHandler && AppGlobals.loginSuccessHandler.getReadyStatus()) {
                            // A ready loginSuccessHandler takes over after success, and this
                            // activity is not finished here.
                            AppGlobals.loginSuccessHandler.run(mContext);
                        }
                        else {
                            finish();
                        }
                    }

                }
                else {

                    try {
                        // If XML parsing failed and the body looks like HTML, it is shown in
                        // place, with the current page as base so relative links resolve. A null
                        // mContent throws inside the try, is logged, and handling continues below.
                        if (LoginResultType.XML_PARSING_FAIL == loginResult.mLoginResultInfo.mResultCode
                                && loginResult.mContent.contains("html")) {
                            String errorContent = loginResult.mContent;
                            webView.loadDataWithBaseURL(webView.getUrl(), errorContent, "text/html", null, null);
                            return;
                        }
                    }
                    catch (Exception e) {
                        Logger.error("NLoginInApp", "xml parsing fail! , " + e.getMessage());
                    }

                    // A failure with no redirect URL and an empty result text changes nothing: the
                    // current page stays and no result is set.
                    final String resultText = loginResult.mLoginResultInfo.mResultText;
                    if (null != url && url.length() > 0) {
                        webView.loadUrl(url);
                    }
                    else if (null != resultText && resultText.length() > 0) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(InAppBrowserOutIntentData.RESULT_CODE,
                                loginResult.mLoginResultInfo.mResultCode);
                        resultIntent.putExtra(InAppBrowserOutIntentData.RESULT_TITLE,
                                loginResult.mLoginResultInfo.mResultTitle);
                        resultIntent.putExtra(InAppBrowserOutIntentData.RESULT_TEXT,
                                loginResult.mLoginResultInfo.mResultText);
                        // The failure code, title and text go back to the caller under
                        // WEBAUTH_RESULT_FAIL, and the activity ends.
                        setResult(NLoginGlobalUIManager.LoginResponseCodeType.WEBAUTH_RESULT_FAIL, resultIntent);
                        finish();
                    }
                }
            }
        };
    }

    /**
     * Outside login mode, downloads are handed to an external viewer; in login mode they are
     * dropped. If the typed intent fails, it is retried with setData, which also clears the MIME
     * type, so any app that handles the bare URI can open it.
     */
    final DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Intent noticeintent = new Intent(Intent.ACTION_VIEW);
            noticeintent.setDataAndType(Uri.parse(url), mimetype);
            if (LoginConfig.debugMode) {
                Logger.debug("NLoginInApp", "CAPTCHA maybe!!! url:" + url + ", mimetype:" + mimetype);
            }
            // 계정비활성화 : 로그인 페이지의 다운로드 연결 처리 안함.
            if (!isForLogin) {
                try {
                    startActivity(noticeintent);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    try {
                        noticeintent.setData(Uri.parse(url));
                        startActivity(noticeintent);
                    }
                    catch (Exception e) {
                        // Intent.ACTION_VIEW에 대한 예외 처리
                    }
                }
            }
        }
    };

    /**
     * Must run before initViews, which uses linkUrl, userAgent and isForLogin, and it ends by
     * creating loginResultHandler.
     */
    private void readIntent() {

        linkUrl = getIntent().getStringExtra(InAppBrowserInIntentData.INAPP_URL);
        userAgent = getIntent().getStringExtra(InAppBrowserInIntentData.USER_AGENT);
        // The default is false, so a caller that omits the extra gets the full browser behavior.
        isForLogin = getIntent().getBooleanExtra(InAppBrowserInIntentData.IS_FOR_LOGIN, false);
        if (LoginConfig.debugMode) {
            Logger.debug("NLoginInApp", "login webview ? " + isForLogin);
        }

        if (isForLogin) {
            String typeStr = getIntent().getStringExtra(InAppBrowserInIntentData.LOGIN_TYPE);
            try {
                // A missing or unrecognized type makes fromString throw, and the type falls back
                // to LoginType.NONE.
                loginType = LoginType.fromString(typeStr);
            } catch (Exception e) {
                loginType = LoginType.NONE;
            }

            loginId = getIntent().getStringExtra(InAppBrowserInIntentData.LOGIN_ID);

            if (LoginConfig.debugMode) {
                Logger.debug("NLoginInApp", "id        = " + loginId);
                Logger.debug("NLoginInApp", "loginType = " + loginType);
            }

        }

        // 로그인된 아이디가 있고 인앱 로그인 모드 진입 시 바로 webview 로 인증 처리를 토끼때 nid 쿠키를 복사.
        if (DeviceAppInfo.isNaverApp(mContext)) {
            // The cookie copy runs only when the DeviceAppInfo check passes, and before initViews
            // loads the first page, so that page sees the copied cookies.
            CookieUtil.copyNidCookiesFromXwalkToNative();
        }
        setupLoginHandler();
    }

    private void setRegisteringSuccess(boolean success) {
        registeringSuccess = success;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nloginglobal_browser_view);

        backKey = (ImageView) findViewById(R.id.webviewBackKey);
        backKey.setOnClickListener(this);
        forwardKey = (ImageView) findViewById(R.id.webviewForwardKey);
        forwardKey.setOnClickListener(this);
        gotoKey = (ImageView) findViewById(R.id.webviewGotoKey);
        gotoKey.setOnClickListener(this);
        endKey = (ImageView) findViewById(R.id.webviewEndKey);
        endKey.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        // Software rendering is forced for this WebView; onResume logs the layer type so this
        // setting can be checked.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // With no UA given, a default UA "X" becomes "X " followed by DeviceAppInfo.getUserAgent,
        // so the WebView's own identification is kept.
        if (TextUtils.isEmpty(userAgent)) {
            // 지정된 UA가 없으면 기본 UA 뒤에 앱 UA를 덧붙인다.
            webView.getSettings().setUserAgentString(
                    webView.getSettings().getUserAgentString() + " " + DeviceAppInfo.getUserAgent(mContext));
        }
        else {
            webView.getSettings().setUserAgentString(userAgent);
        }

        if (LoginConfig.debugMode) {
            Logger.debug("NLoginInApp", "WEBVIEW UA : " + webView.getSettings().getUserAgentString());
        }

        // Overlay scrollbars are set only below Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            webView.setVerticalScrollbarOverlay(true);
            webView.setHorizontalScrollbarOverlay(true);
        }

        // The clients, download listener and JavaScript bridge are attached before loadUrl, so the
        // first page already goes through onPageStarted's checks.
        webView.setWebViewClient(new InAppWebViewClient());
        webView.setWebChromeClient(new InAppWebChromeClient());
        webView.setDownloadListener(downloadListener);
        webView.addJavascriptInterface(new InAppBrowserJavascriptInterface(this), "AndroidLoginWebView");
        webView.loadUrl(linkUrl);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        if (isForLogin) {
        }
        // These enabled flags never change later; updateNavButtons only swaps the icons to show
        // whether history exists.
        backKey.setEnabled(true);
        forwardKey.setEnabled(true);
        gotoKey.setEnabled(true);

        // keyboard up/down
        naviBar = (LinearLayout) findViewById(R.id.webviewNaviBar);
        // wholeView is the layout the keyboard listener watches, and onDestroy detaches the
        // WebView from it.
        wholeView = (LinearLayout) findViewById(R.id.wholeView);

    }

    /**
     * Hides the navigation bar while the soft keyboard is estimated to be open, using only window
     * geometry on each layout pass.
     */
    private void setupKeyboardListener() {

        final View rootView = wholeView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The threshold is the root height divided by 7 when the root is taller than 1000,
                // otherwise 100, compared directly with pixel heights. For example, root 2100
                // gives a threshold of 300; visible 1300 gives a diff of 800, so the bar hides,
                // and visible 2000 gives a diff of 100, so it shows.
                int defaultKeyboardHeightDP = 100;
                // default keyboard = screen height - visible height
                int estimatedKeyboardHeight = (rootView.getRootView().getHeight()
                        > 1000 ? rootView.getRootView().getHeight() / 7 : defaultKeyboardHeightDP);

                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.bottom - rect.top;
                int heightDiff = rootView.getRootView().getHeight() - visibleHeight;

                if (heightDiff > estimatedKeyboardHeight) {
                    naviBar.setVisibility(View.GONE);
                }
                else {
                    naviBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Called on page finish and on resume; it picks on or off icons from the WebView's back and
     * forward history.
     */
    private void updateNavButtons() {
        if (null != webView) {
            if (webView.canGoBack()) {
                backKey.setImageResource(R.drawable.nloginglobal_ico_on_1);
            }
            else {
                backKey.setImageResource(R.drawable.nloginglobal_ico_off_1);
            }

            if (webView.canGoForward()) {
                forwardKey.setImageResource(R.drawable.nloginglobal_ico_on_2);
            }
            else {
                forwardKey.setImageResource(R.drawable.nloginglobal_ico_off_2);
            }
        }
    }

    private boolean isRegisteringSuccess() {
        return registeringSuccess;
    }

    // Activity 메소드 overriding 시작.

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Chooser results are delivered to the WebView and never reach super; every other request
        // code is treated as a returning login-related screen.
        if (InAppBrowserRequestCode.FILE_CHOOSE == requestCode) {
            if (null != fileCallback) {
                Uri result = null;
                // A cancel or missing data delivers null, which the page reads as no file chosen.
                if (null != data && resultCode == RESULT_OK) {
                    result = data.getData();
                }

                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
        else if (InAppBrowserRequestCode.FILE_CHOOSE_LOLLOPOP == requestCode) {
            if (null != fileCallbackLollipop) {
                // parseResult returns null when the chooser was cancelled, and that null is passed
                // on as is.
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileCallbackLollipop.onReceiveValue(result);
                fileCallbackLollipop = null;
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);

            // 1. 위탁 로그인 중 처리
            // on/off 여부 불문
            // - skipReload 가 true 아닌 경우 항상 새로고침 진행
            // 2. OTN
            // 새로고침해야 함 -> ok
            // skipReload 가 true 인 경우, isLoggedIn() 체크해서 처리
            if (LoginConfig.debugMode) {
                Logger.debug("NLoginInApp", "no reload?" + skipReload + ", isLoggedIn?" + NLoginManager.isLoggedIn());
            }

            // skipReload affects one return only: with it set and the user still logged out, the
            // reload is skipped, and the flag is cleared in both branches. For example, OTN login
            // gives skipReload true; the user backs out unlogged, so there is no reload.
            if (skipReload) {
                if (!NLoginManager.isLoggedIn()) {
                    skipReload = false;
                    return;
                }
                skipReload = false;
            }
            webView.reload();
        }

    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Back and forward are ignored when there is no history in that direction, even though the
        // icons stay enabled.
        if (v == backKey) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
        else if (v == forwardKey) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
        else if (v == gotoKey) {
            // Opens the current page, or the first URL if no page has started, in an external app.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            startActivity(intent);
        }
        else if (v == endKey) {
            // 회원가입 후 닫기 버튼 선택 시 회원가입에 성공했다면 LoginResultHelper를 통해 결과값을 반환한다.
            if (isRegisteringSuccess()) {
                // After a finished sign-up, closing returns through finishWithFailure instead of a
                // plain finish.
                LineLoginResultHelper.finishWithFailure((Activity) mContext);
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext has to be set before readIntent and initViews, which pass it to DeviceAppInfo,
        // the login adapter and the WebViewClient plug-ins.
        mContext = this;

        mPassActivityResultCode = false;

        readIntent();

        initViews();

        setupKeyboardListener();
    }

    @Override
    public void onDestroy() {

        if (null != webView) {

            // The WebView is stopped and taken out of wholeView before destroy, as WebView
            // requires it to be detached before it is destroyed.
            webView.stopLoading();
            if (wholeView != null) {
                wholeView.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The WebView is also torn down when the window detaches, which can happen before or after
        // onDestroy.
        if (null != webView) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != webView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Pauses the WebView's page activity while the activity is in the background;
                // onResume reverses it.
                webView.onPause();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != webView) {
            // Timers are resumed on every resume because they are process-wide and may have been
            // paused elsewhere.
            webView.resumeTimers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }
            // This is expected to be View.LAYER_TYPE_SOFTWARE, as set in initViews.
            int layerType = webView.getLayerType();
            Log.i("NLoginInApp", "webview layer type : " + layerType);
        }

        // 이전/다음 페이지 존재 여부에 따라 버튼 활성화 처리
        updateNavButtons();
    }

    // Activity 메소드 overriding 종료.

}
