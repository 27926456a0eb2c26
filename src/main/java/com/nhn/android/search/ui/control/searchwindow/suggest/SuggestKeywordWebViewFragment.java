package com.nhn.android.search.ui.control.searchwindow.suggest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.http.SslError;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.baseapi.ControlState;
import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.inappwebview.fragment.RendererCrashManager;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.log.Logger;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.crashreport.AbstractReportSender;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.crashreport.NativeError;
import com.nhn.android.search.location.LocationUtils;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.SpLogSession;
import com.nhn.android.search.ui.control.searchwindow.SearchWindow;
import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

import java.io.File;
import java.util.List;

/**
 * 서치윈도우리스트 중 키워드 리스트를 구성하는 웹뷰
 */
public class SuggestKeywordWebViewFragment extends InAppWebViewFragment implements OnGeoLocationAgreementListener,
        OnWebViewScrollChangedListener {
    /**
     * Must be set before page navigations, scrolls or getParentActivity, since all of these
     * dereference it.
     */
    private SearchWindow searchWindow;
    private String baseUrl;
    private boolean finishLoaded;
    /**
     * Elements of a JavaScript array, without brackets, sent to the page's keyword history
     * migration at the next finishload and then cleared.
     */
    private String migrationData;
    private LoadListener loadListener;
    private OnNaverLoginRequestHandler loginRequestHandler;
    /**
     * Answer given in this fragment: null until the user has chosen, then reused for later
     * requests without asking again.
     */
    private Boolean geoPermission;

    public interface LoadListener {
        void onPageLoaded();
    }

    public SuggestKeywordWebViewFragment() {
        searchWindow = null;
        baseUrl = null;
        loadListener = null;
        geoPermission = null;
        finishLoaded = false;
        migrationData = null;
        mWebViewTimerManually = true;
    }

    /**
     * Agreement dialog buttons. Agreeing while location services are off opens the settings dialog
     * instead of granting, and cancelling that dialog denies. Agreeing while they are on grants,
     * and declining denies.
     */
    private DialogInterface.OnClickListener agreeDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface di, int which) {

            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    if (!LocationUtils.isLocationServiceEnabled(getActivity())) {
                        DialogManager.createLocationSettingDialog(getActivity(), settingsDialogListener, settingsDialogListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        setGeoPermission(false);
                                    }
                                }).setOnKeyListener(DialogManager.SearchKeyIgnoreListener.getInstnace()).show();
                    } else {
                        setGeoPermission(true);
                    }
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    setGeoPermission(false);
                    break;
            }
        }
    };

    /**
     * Settings dialog buttons. The positive one registers a LocationSettingState with the
     * activity's state controller before starting the system location settings with request code
     * 27, so the result reaches that state. The negative one denies and tells NLocationManager
     * that device location is off.
     */
    DialogInterface.OnClickListener settingsDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:

                    FragmentActivity activity = getActivity();

                    if (activity != null && activity instanceof CommonBaseFragmentActivity) {

                        CommonBaseFragmentActivity basefa = (CommonBaseFragmentActivity) activity;
                        LocationSettingState state = new LocationSettingState();
                        basefa.addToStateController(state);

                        basefa.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                27);
                    }

                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    setGeoPermission(false);

                    NLocationManager.getInstance(getActivity()).onDeviceLocationDisabled();
                    break;
            }
        }
    };

    /**
     * Answers the pending web chrome geolocation callback and caches the choice in geoPermission.
     * Only a grant is saved to AppPreferences, so after one agreement later fragments skip the
     * dialog, while a denial lasts only for this fragment.
     */
    private void setGeoPermission(boolean enable) {
        if (enable) {
            mWebChromeClient.invokeGeoCallBack(true);
            geoPermission = true;

            AppPreferences.getInstance().setLocationAgreed(true);
        } else {
            mWebChromeClient.invokeGeoCallBack(false);
            geoPermission = false;
        }

    }

    /**
     * True when at least one enabled provider other than the passive one exists. Example: enabled
     * gps and passive leave gps, giving true; passive alone leaves an empty list and false.
     * Without an attached activity the answer is false.
     */
    private boolean hasLocationProvider() {
        Context ctx = getActivity();
        if (ctx != null) {
            LocationManager mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mgr.getProviders(true);
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            return providers != null && providers.isEmpty() == false;
        }
        return false;
    }

    public void resumeWebView() {
        mWebView.onResume();
    }

    public void setLoginRequestHandler(OnNaverLoginRequestHandler loginRequestHandler) {
        this.loginRequestHandler = loginRequestHandler;
    }

    public void setSearchWindow(SearchWindow searchWindow) {
        this.searchWindow = searchWindow;
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setMigrationData(String jsArray) {
        migrationData = jsArray;
    }

    public void pauseWebView() {
        mWebView.onPause();
    }

    /**
     * Records the address as baseUrl before loading, so handleUrl lets this page and URLs under it
     * load in the WebView.
     */
    public void loadUrl(String url) {
        baseUrl = url;
        mWebView.loadUrl(url);
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it; false hands it
     * to the base class in shouldOverrideUrlLoading. URLs starting with baseUrl and the
     * cr.naver.com and cc.naver.com hosts return false. finishload and empty URLs return true, and
     * every other URL starts a search in the SearchWindow.
     */
    boolean handleUrl(String url) {
        final String finishUrl = "naverapp://finishload";

        boolean handleUrlLoading = false;

        if (!TextUtils.isEmpty(baseUrl)) {
            int index = TextUtils.indexOf(url, baseUrl);
            if (index == 0) {
                return false;
            }
        }

        if (url.startsWith(finishUrl)) {
            try {
                // Errors from resuming SpLogSession are ignored so that the rest of the ready
                // handling still runs.
                SpLogSession.getInstance().resumeSession(getActivity());
            } catch (Exception e) {
            }

            finishLoaded = true;
            if (!TextUtils.isEmpty(migrationData)) {
                // execute keyword history migration.
                StringBuilder sb = new StringBuilder();
                // Example: migration data "a","b" yields
                // javascript:oKeywordHistory.doMigration(["a","b"]);.
                sb.append("javascript:oKeywordHistory.doMigration([").append(migrationData).append("]);");

                mWebView.loadUrl(sb.toString());

                // clear data
                migrationData = null;
                // The field and the stored history are cleared right after sending, so the
                // migration runs only once even if finishload arrives again.
                SearchWindowSuggestListActivity.KeywordHistory.clearHistory(getActivity());
            }

            // The listener is told about every finishload, not just the first.
            if (loadListener != null) {
                loadListener.onPageLoaded();
            }

            handleUrlLoading = true;
        } else if (TextUtils.isEmpty(url)) {
            handleUrlLoading = true;
            Logger.e("SearchWindowSuggestKeywordWebView", "processUrl urlParam is null");
        } else if (url.startsWith("http://cr.naver.com/") == true || url.startsWith("http://cc.naver.com/") == true) {
            handleUrlLoading = false;
        } else {
            handleUrlLoading = true;
            searchWindow.searchKeyword(url);
        }

        return handleUrlLoading;
    }

    /**
     * Opens the agreement dialog only while the activity is attached and not finishing; cancelling
     * the dialog denies.
     */
    public void showLocationAgreeDialog(String mUrl) {

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof Activity && !activity.isFinishing()) {

            DialogManager.createLocationAgreeDialog(getActivity(), "네이버앱", agreeDialogListener, agreeDialogListener)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            setGeoPermission(false);
                        }
                    }).show();
        }
    }

    @Override
    public Activity getParentActivity() {
        // Casts the SearchWindow's context, so setSearchWindow must have been called with a window
        // whose context is an Activity.
        return (Activity) searchWindow.getContext();
    }

    @Override
    public void startActivityForResultOnFr(Intent intent, int requestCode) {
    }

    @Override
    public void onCreatedWebViewLayout(ViewGroup baseLayout, WebView webView) {
        // The login handler is read only here, so setLoginRequestHandler must be called before the
        // view is created. The fragment also registers itself here to receive geolocation
        // agreement requests.
        super.onCreatedWebViewLayout(baseLayout, webView);

        webView.getSettingsEx().setSupportZoom(false);
        webView.setDefaultUserAgent("search");
        webView.setScrollChangeListener(this);

        webView.setOnGeoLocationAgreementListener(this);

        webView.setOnNaverLoginRequestHandler(loginRequestHandler);

        if (WebEngine.isNaverWebView()) {
            mCallingWebViewCycle = false;
        }

    }

    @Override
    public void onOverScrolled(int arg0, int arg1, boolean arg2, boolean arg3) {
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request 300 ms later, from the view's message queue.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                handler.cancel();
            }

        }, 300);
    }

    /**
     * When renderer dump files exist, the listener reports each delivered dump as a NativeError
     * with its id and encoded text. It uses a fixed NOREPORT marker when reporting is off or the
     * dump is missing, and report failures are only printed.
     */
    @Override
    protected void onReportCrash(boolean noReport) {
        File[] dumps = RendererCrashManager.getDumpFileList(getActivity());

        if (dumps != null && dumps.length > 0) {
            RendererCrashManager.sendDumpFile(getActivity().getApplicationContext(), new RendererCrashManager.OnSendDumpListener() {

                public void onCrashDump(RendererCrashManager.EncodedDump dump, boolean noReport) {
                    try {
                        NativeError error = null;
                        if (noReport || dump == null || dump.mEncodedDump == null) {
                            error = new NativeError("NAVERWEBVIEW_DUMP NOREPORT (3)");
                        } else {
                            String errorLog = "NAVERWEBVIEW_DUMP RENDER (" + dump.mDumpId + ") --------\r\n"
                                    + dump.mEncodedDump + "--------\r\n";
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

    /**
     * Decides in this order: a choice already made in this fragment, then no usable location
     * provider (deny), then an agreement stored in preferences (grant), and otherwise the dialog.
     * Always returns true.
     */
    @Override
    public boolean onRequestLocationAgreement(String mUrl) {

        if (geoPermission != null) {
            mWebChromeClient.invokeGeoCallBack(geoPermission);
        } else {
            if (!hasLocationProvider()) {
                mWebChromeClient.invokeGeoCallBack(false);
            } else {

                if (AppPreferences.getInstance().isLocationAgreed()) {
                    mWebChromeClient.invokeGeoCallBack(true);
                } else {
                    showLocationAgreeDialog(mUrl);
                }

            }
        }

        return true;

    }

    @Override
    public void onScrollChanged(WebView view, int l, int t, int oldl, int oldt) {
        // Only vertical movement counts, and it hides the keyboard unless the search field has
        // focus.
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

    @Override
    public void scrollcomputed(int scrollx) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handleUrlLoading = false;
        handleUrlLoading = handleUrl(url);
        if (!handleUrlLoading) {
            // resume default handler
            handleUrlLoading = super.shouldOverrideUrlLoading(view, url);
        }
        return handleUrlLoading;
    }

    /**
     * Sits in the activity's state controller only while the system location settings are open.
     * Apart from onActivityResult, its callbacks do nothing and report nothing handled.
     */
    private class LocationSettingState implements StateControllable {

        ControlState state = new ControlState(0);

        @Override
        public ControlState getState() {
            return state;
        }

        @Override
        public boolean onBackKeyPressed() {
            return false;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public boolean init() {
            return false;
        }

        @Override
        public void finish() {

        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Removes itself first, so each settings round registers a fresh instance. For request
            // code 27 it re-reads whether location services are on and answers the page with that,
            // also telling NLocationManager when they are off.
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof CommonBaseFragmentActivity) {
                CommonBaseFragmentActivity basefa = (CommonBaseFragmentActivity) activity;
                basefa.removeFromStateController(this);
            }

            switch (requestCode) {
                case 27:
                    boolean isLocationServiceEnabled = LocationUtils.isLocationServiceEnabled(activity);

                    setGeoPermission(isLocationServiceEnabled);

                    if (!isLocationServiceEnabled) {
                        NLocationManager.getInstance(activity).onDeviceLocationDisabled();
                    }
                    break;
            }

            return false;
        }

        @Override
        public void onDestroy() {

        }

    }
}
