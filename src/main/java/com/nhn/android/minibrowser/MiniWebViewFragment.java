/*
 * WebView fragment set up from launch intent extras: display mode, title, an app ID used as the
 * default user agent, plugin classes created by reflection, and a close option. It adds a title
 * bar above the page when a title is given and a MiniWebBrowserToolBar below it in MINI_TOOLBAR
 * mode. Downloads go to a local broadcast for APKs when delegation is on and to an external
 * ACTION_VIEW otherwise. Load progress drives mProgressBar, and video goes through a
 * MiniVideoCustomView. A URL that a plugin matches is handled by that plugin before the base class
 * sees it. setIntentData must run before the views are built, and the host must set mProgressBar
 * before any page event.
 */
package com.nhn.android.minibrowser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import com.nhn.android.search.R;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.log.Logger;
import com.nhn.webkit.DownloadListener;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class MiniWebViewFragment extends InAppWebViewFragment implements OnNaverLoginRequestHandler, OnProgessChangedListener {

    /**
     * Values of the "mode" extra; any value other than MINI_TOOLBAR uses the base class's tail
     * view.
     */
    public final static int MINI_TOOLBAR = 0;
    public final static int FULL_SCREEN = 1;
    public final static int MINI_TITLE = 2;
    public final static int MINI_TITLE_GREEN = 3;
    
    /**
     * Values of EXTRA_CLOSE_OPTION; the option is only stored in mCloseOption.
     */
    public final static int CLOSE_BACKKEY= 0;
    public final static int CLOSE_NOHISTORY= 1;
    public final static int CLOSE_LOGOUT= 2;
    
    public static final int  RESULT_CLOSE_BUTTON = 1000;                  // 닫힘으로 종료 
    public static final int RESULT_BACK_BUTTON = 1001;                    // 백버튼으로 종료
    public static final int RESULT_LOGOUT = 1002;                         // 로그아웃으로 종료 
                

    public static final String EXTRA_CLOSE_OPTION = "close_option";
    
    public static final String EXTRA_URL_PLUGINS = "url_plugins";

    public static final String EXTRA_URL_PLUGIN_NEED_PARAM = "url_plugin_need_constructor_param";

    ViewGroup mTitleView = null;

    public ViewGroup mMiniToolbar = null;
    public int mMode = MINI_TOOLBAR;
    public String mTitle = null;
    public String mAppID = null;    
    /**
     * Set when the intent has an "EXTRA_SERVICE" string extra.
     */
    boolean bDelegateApkDown = false;
    int mRequestCode = 0;
    int mCloseOption = 0;
    
    public final static String ACTION_REQUEST_APK_DOWNLOAD = "com.nhn.android.minibrowser.ACTION_APK_DOWNLOAD";

    public ProgressBar mProgressBar = null;
    public MiniVideoCustomView mVideoCustomView = null;

    public MiniWebViewFragment() {
    }
    
    /**
     * Any message finishes the activity with RESULT_CLOSE_BUTTON; the toolbar sends one for close
     * and after opening the browser.
     */
    protected final Handler mCloseHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            getActivity().setResult(RESULT_CLOSE_BUTTON);
            getActivity().finish();
            return true;
        }
        
    });

    private void setTitleView() {
        if (mTitle != null) {
            ((TextView) mTitleView.findViewById(R.id.title)).setText(mTitle);
        }
    }

    @Override
    public View getHeadView(View webView) {
        ViewGroup view = null;
        // With no title there is no head view; MINI_TITLE_GREEN picks the green bar layout, and
        // every other mode picks the common one.
        if (mTitle != null) {
            LayoutInflater inflater = LayoutInflater.from(webView.getContext());
            if (mMode == MINI_TITLE_GREEN) {
                mTitleView = (ViewGroup) inflater.inflate(R.layout.naver_notice_top_green_bar, null);
            } else {
                mTitleView = (ViewGroup) inflater.inflate(R.layout.naver_notice_top_option_common, null);
            }
            setTitleView();
            view = mTitleView;
        }
        return view;
    }

    @Override
    public View getTailView(View webView) {
        View view = null;
        // The toolbar gets this fragment's mWebView and calls updateHistory at once, so mWebView
        // must already be set when this is called.
        if (mMode == MINI_TOOLBAR) {
            MiniWebBrowserToolBar toolbar  = new MiniWebBrowserToolBar(webView.getContext());
            toolbar.mWebView = mWebView;
            toolbar.mCanOpenBrowser = true;
            toolbar.updateHistory();
            toolbar.mHandler = mCloseHandler;
            mMiniToolbar = toolbar;
            view = mMiniToolbar;
        } else {
            view = super.getTailView(webView);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreatedWebViewLayout(ViewGroup webviewLaout, WebView webview) {
        super.onCreatedWebViewLayout(webviewLaout, webview);
        if (mAppID != null) {
            // Uses the app ID as the default user agent.
            webview.setDefaultUserAgent(mAppID);
        }

        webview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A MIME type containing the APK type, with delegation on, is sent as a local
                // broadcast carrying the "url" extra. sendBroadcast returns false when no receiver
                // matched, which is only logged.
                if (mimetype != null && mimetype.indexOf("application/vnd.android.package-archive") >= 0 && bDelegateApkDown) {
                    Intent action = new Intent();
                    action.setAction(MiniWebViewFragment.ACTION_REQUEST_APK_DOWNLOAD);
                    action.putExtra("url", url);

                    try {
                        boolean retVal = LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(action);
                        if (retVal == false) {
                            Logger.d("MiniWeb", "failed to download");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the view is retried with data only; setData clears the type, so
                    // apps that cannot take that MIME type may still match. A failure of the retry
                    // is ignored.
                    Intent loadingIntent = new Intent(Intent.ACTION_VIEW);
                    loadingIntent.setDataAndType(Uri.parse(url), mimetype);

                    try {
                        startActivity(loadingIntent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        try {
                            loadingIntent.setData(Uri.parse(url));
                            startActivity(loadingIntent);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });

        webview.setOnProgressChangedListener(this);
        webview.setOnNaverLoginRequestHandler(this);
        // A new video handler is built for each created WebView layout and set as the video
        // listener.
        mVideoCustomView = new MiniVideoCustomView(webview, this);
        setVideoCustomViewListener(mVideoCustomView);
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        // In toolbar mode mMiniToolbar was set by getTailView, so the cast holds.
        if (mMode == MINI_TOOLBAR) {
            ((MiniWebBrowserToolBar) mMiniToolbar).updateHistory();
        }
        // mProgressBar must be set by the host before pages load.
        mProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mMode == MINI_TOOLBAR) {
            ((MiniWebBrowserToolBar) mMiniToolbar).updateHistory();
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }
    
    public void setIntentData(Intent intent) {

        String[] plugins = null;
        boolean[] bNeedParam = null;
        // Missing extras fall back to MINI_TOOLBAR, a null title, no app ID, no plugins and
        // CLOSE_BACKKEY.
        mMode = intent.getIntExtra("mode", MINI_TOOLBAR);
        if (intent.getStringExtra("EXTRA_SERVICE") != null) {
            bDelegateApkDown = true;
        }
        mTitle = intent.getStringExtra("title");
        mAppID = intent.getStringExtra("appID");
        plugins = intent.getStringArrayExtra(EXTRA_URL_PLUGINS);
        bNeedParam = intent.getBooleanArrayExtra(EXTRA_URL_PLUGIN_NEED_PARAM);

        if (plugins != null) {
            // If the flag array's length differs from the plugin list, it is dropped and every
            // plugin gets the constructor that takes this fragment. Example: plugins [A, B] with
            // flags [true, false] build A(this) and B(); with flags [true], both are built with
            // this.
            if (bNeedParam != null && plugins.length != bNeedParam.length) {
                // invalid param
                bNeedParam = null;
            }
            try {
                for (int inx = 0; inx < plugins.length; ++inx) {
                    WebServicePlugin webPlugin = null;
                    // Classes are loaded without running their static initializers; names that are
                    // not WebServicePlugin subclasses are skipped.
                    Class cls = Class.forName(plugins[inx], false, MiniWebViewFragment.class.getClassLoader());
                    if (!WebServicePlugin.class.isAssignableFrom(cls)) {
                        continue;
                    }
                    if (bNeedParam == null || bNeedParam[inx] == true) {
                        Constructor constructor = cls.getConstructor(WebServicePlugin.IWebServicePlugin.class);
                        webPlugin = (WebServicePlugin) constructor.newInstance(this);
                    } else {
                        Constructor constructor = cls.getConstructor();
                        webPlugin = (WebServicePlugin) constructor.newInstance();
                    }

                    // Any reflection failure ends the loop; plugins already added stay in the
                    // list.
                    mPlugInList.add(webPlugin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        mCloseOption = intent.getIntExtra(EXTRA_CLOSE_OPTION, CLOSE_BACKKEY);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // The first matching plugin in list order handles the URL, and true stops the WebView from
        // loading it.
        for (int inx = 0; inx < mPlugInList.size(); ++inx) {
            if (mPlugInList.get(inx).isMatchedURL(url)) {
                mPlugInList.get(inx).processURL(webview, url, null);
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(webview, url);
    }

    @Override
    public boolean onRequestLogin(String login, boolean savelogin, boolean naverlogin) {
        
        // Login and logout requests are not handled here and return false.
        return false;
    }

    @Override
    public boolean onRequestLogout(String normal) {
        return false;
    }

    @Override
    public void onProgressChanged(WebView webview, int newProgress) {
        mProgressBar.setProgress(newProgress);
    }

}
