/*
 * Hosts a web view built by WebViewFactory inside a support-library fragment, sets itself as the
 * view's client callbacks, and passes start, stop, pause, resume and destroy on to the view and
 * its timers. A URL load goes to the registered plugins first (processUrl), then to
 * UriActionRunner for URIs the view cannot load, and last to the view, with an optional Referer
 * header that is used once. On API levels 19 and 20, with the platform engine and two named host
 * activities, a static stack of fragments is kept. Pushing a fragment swaps the web view of the
 * current top for a bitmap snapshot, and removing one gives the new top its view back. Renderer
 * crashes and network errors lead to a reload, a step back or finishing the activity.
 */
package com.nhn.android.inappwebview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhn.android.baseapi.DefaultAppContext;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnRendererCrashListener;
import com.nhn.android.inappwebview.listeners.OnUserClickListener;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.inappwebview.plugins.InAppFileUploader;
import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.inappwebview.ui.DefaultLayoutCreater;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.inappwebview.ui.InAppWebViewProgressTitleBar;
import com.nhn.android.log.Logger;
import com.nhn.android.system.AppActiveChecker;
import com.nhn.android.xwalkview.XWalkCaptureBitmap;
import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebChromeClient;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebEngineDataManager;
import com.nhn.webkit.WebResourceRequest;
import com.nhn.webkit.WebResourceResponseEx;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebServicePlugin.IWebServicePlugin;
import com.nhn.webkit.WebView;
import com.nhn.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Subclasses customise it through empty hooks such as onCreatedWebViewLayout, onInitPlugIns and
 * onReportCrash, and through the ViewAdapter methods below.
 */
@SuppressLint("NewApi")
public class InAppWebViewFragment extends Fragment implements
        OnPageLoadingListener, DefaultLayoutCreater.ViewAdapter,
        WebServicePlugin.IWebServicePlugin {
	
    public static final int MENU_TYPE_NONE = 0;
    public static final int MENU_TYPE_NORMAL = 1;
	
    /**
     * Static, so every instance shares it. The timer pause and resume methods only act while it is
     * true.
     */
    protected static boolean sUseWebViewTimerControl = true;
    static final String TAG = "InAppWebViewFragment";
    /**
     * Used as a stack: the last element is the fragment whose web view stays attached. Only the
     * API 19–20 path adds to it and removes from it.
     */
    public static ArrayList<InAppWebViewFragment> webviewFragments = new ArrayList<InAppWebViewFragment>();
    protected Vector<WebServicePlugin> mPlugInList = new Vector<WebServicePlugin>();
    protected View mRootView = null;
    protected WebView mWebView = null;
    protected TextureView mWebTextureView;
    protected WebViewClient mWebViewClient = null;
    protected WebChromeClient mWebChromeClient = null;
    protected boolean mUseMenu = true;
    protected OnUserClickListener mUserClickListener;
    /**
     * When true, this fragment never pauses or resumes the view's timers, and onDestroy skips
     * stopLoading.
     */
    protected boolean mWebViewTimerManually;
    protected boolean mActivityInPause;
    /**
     * Controls whether onPause and onResume are passed on to the web view.
     */
    protected boolean mCallingWebViewCycle = true;
    protected int mTaskId = -1;
    protected DefaultLayoutCreater mLayoutCreater;
    protected long startTick = 0;
    /**
     * Retry button handler for the network error dialog. A custom error page is reloaded in place.
     * Otherwise the view goes back one entry and reports "network.retry" to the click listener, or
     * the activity finishes when there is no history. Any exception is printed and swallowed.
     */
    protected DialogInterface.OnClickListener mRetryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // A click can arrive after the fragment has left its activity, so this returns
                // early instead of touching a detached view.
                if (getActivity() == null || isDetached() || isRemoving()) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    Logger.d("InappWebView", "Activity is already finished.");
                    return;
                }
                if (WebEngineDataManager.hasCustomErrorPage()) {
                    mWebView.reload();
                } else if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    if (mUserClickListener != null) {
                        mUserClickListener.onClick(mWebView.getThis(), which,
                                "network.retry");
                    }
                } else {
                    // Cannot go back - close the activity
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Flags and one-shot values shared by the lifecycle methods. mNeededToReloadOnResume is set in
     * processUrl and consumed in onResume. mPendingURL is set by setPendingPage and loaded by
     * loadPendingPage.
     */
    Bundle saveStateBundle = null;
    boolean mWebViewTimerResumed = false;
    boolean mPageLoading = false;
    String mFailingUrl = null;
    String mPendingURL;
    String mRetryDisplay = null;
    public String mRefererUrl = null;
    InAppFileUploader mFileUploader = null;
    UrlLoadingRunnable mUrlLoadRunnable;
    OnVideoCustomViewListener mVideoCustomViewListener;
    boolean mNeededToReloadOnResume = false;
    boolean mIsCacheClear = false;
    /**
     * On a renderer crash the view reloads now if the fragment is active. If it is paused, the
     * reload is deferred through isReloadForceForHiggs until onResume.
     */
    private OnRendererCrashListener mRendererCrashListener = new OnRendererCrashListener() {
        @Override
        public void onRendererCrash(boolean dumpExist) {
            FragmentActivity activity = getActivity();
            if (mWebView == null || activity == null) {
                return;
            }

            if (!mActivityInPause) {
                reloadForceForHiggs(mWebView);
            } else {
                isReloadForceForHiggs = true;
            }

            // In the background, the crash dumps are deleted and nothing is reported. In the
            // foreground, onReportCrash receives whether a dump exists.
            if (AppActiveChecker.isBackground(activity)) {
                Logger.d("InAppWebViewFragment", "background : " + true);
                RendererCrashManager.deleteAll(RendererCrashManager
                        .getDumpFileList(getActivity()));
            } else {
                onReportCrash(dumpExist);
            }
        }
    };
    private InAppWebViewProgressTitleBar mProgressTitleBar = null;
    private String mUrl = null;
    private boolean isReloadForceForHiggs = false;
    

    /**
     * Duplicates are ignored. Otherwise the current top is detached (snapshotted) before the push.
     * Example: with stack [A], adding B snapshots A and leaves [A, B].
     */
    public static void addWebViewFragment(InAppWebViewFragment fragment) {
        if (!webviewFragments.contains(fragment)) {
            detachWebViewInFragment();
            webviewFragments.add(fragment);
        }
    }
    

    /**
     * Gives the top fragment its real web view back in place of its snapshot. An empty stack does
     * nothing.
     */
    public static void attachWebViewInFragment() {
        int nSize = webviewFragments.size();
        if (nSize > 0) {
            InAppWebViewFragment fragment = webviewFragments.get(nSize - 1);
            if (fragment != null) {
                fragment.attachWebView();
            }
        }
    }
    

    /**
     * Only a fragment that is on the stack triggers a reattach. Example: removing B from [A, B]
     * leaves [A], and A gets its view back.
     */
    public static void deleteWebViewFragment(InAppWebViewFragment fragment) {
        if (webviewFragments.contains(fragment)) {
            webviewFragments.remove(fragment);
            attachWebViewInFragment();
        }
    }
    
    /**
     * 웹뷰 프래그먼트 리스트 삭제
     */
    public static void deleteWebViewFragmentList() {
        // Clears the stack without attaching or detaching any view.
        if (webviewFragments != null && webviewFragments.size() > 0) {
        	webviewFragments.clear();
        }
    }

    /**
     * Snapshots the top fragment's view. attachWebViewInFragment undoes this.
     */
    public static void detachWebViewInFragment() {
        int nSize = webviewFragments.size();
        if (nSize > 0) {
            InAppWebViewFragment fragment = webviewFragments.get(nSize - 1);
            if (fragment != null) {
                fragment.detachWebView();
            }
        }
    }

    public static void enableWebViewTimerControl(boolean bEnable) {
        sUseWebViewTimerControl = bEnable;
    }

    
    /**
     * Matches on the simple class name only, so a subclass with a different name is not treated as
     * the home activity.
     */
    private boolean isHomeActivity(Activity activity) {
        if ("SearchMainActivity".equals(activity.getClass().getSimpleName())) {
            return true;
        }
        return false;
    }

    /**
     * Only these six codes count as network errors. Any other code returns false, and
     * onReceivedError then does nothing.
     */
    public static boolean isNetworkError(int errorCode) {
        boolean isNetError = false;
        switch (errorCode){
            case android.webkit.WebViewClient.ERROR_CONNECT:
            case android.webkit.WebViewClient.ERROR_BAD_URL:
            case android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND:
            case android.webkit.WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            case android.webkit.WebViewClient.ERROR_TIMEOUT:
            case android.webkit.WebViewClient.ERROR_HOST_LOOKUP:
                isNetError = true;
                break;
            default:
                break;
        }
        return isNetError;
    }

    /**
     * True only on API 19 or 20, with the platform engine, when the host activity's simple name is
     * one of the two listed. A detached fragment (null activity) gives false.
     */
    private boolean isWebViewForKitkat() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && WebEngine.mEngineType == WebEngine.WEBVIEW_TYPE.ANDROID_WEBVIEW) {

            FragmentActivity activity = getActivity();
            if (activity != null) {
            	if ("SlideWindowActivity".equals(activity.getClass().getSimpleName())) {
            		result = true;
                } else if ("InAppBrowserActivity".equals(activity.getClass().getSimpleName())) {
                	result = true;
                }
            }
        }
		return result;
    }

    /**
     * The deferred-reload flag is cleared only when a reload actually happens. A null view leaves
     * it set.
     */
    private void reloadForceForHiggs(WebView webView) {
        if (webView != null) {
            webView.reload();
            isReloadForceForHiggs = false;
        }
    }

    /**
     * Three cases. If the snapshot still has a parent, the view is re-added to that parent and the
     * snapshot removed. If the snapshot is orphaned, it is dropped and the view is added to the
     * layout body. With no snapshot, the view is simply added to the body. The getParent checks
     * stop the view from being added twice.
     */
    public void attachWebView() {
        if (mWebView != null && isWebViewForKitkat()) {
        	try {
        		if (dummyWebViewImage != null) {
        			ViewGroup parentView = (ViewGroup) dummyWebViewImage
        					.getParent();

        			if (parentView != null) {
        				if (mWebView.getParent() == null) {
        					parentView.addView(mWebView.getThis());
        				}
        				parentView.removeView(dummyWebViewImage);
        				dummyWebViewImage = null;
        				parentView.invalidate();
        			} else {
        				dummyWebViewImage = null;

        				if (mLayoutCreater != null
        						&& mWebView.getParent() == null) {
        					mLayoutCreater.bodyView.addView(mWebView.getThis());
        					mLayoutCreater.bodyView.invalidate();
        				}
        			}
        		} else {
        			if (mLayoutCreater != null && mWebView.getParent() == null) {
        				mLayoutCreater.bodyView.addView(mWebView.getThis());
        				mLayoutCreater.bodyView.invalidate();
        			}
        		}
        	} catch (Exception e) {
			}
        }
    }

    /**
     * A snapshot is taken whenever the view has a parent. The real view is removed only while the
     * fragment is paused, so a visible fragment keeps its live view under the image.
     */
    public void detachWebView() {
        if (mWebView != null && isWebViewForKitkat()) {
            ViewGroup parentView = ((ViewGroup) mWebView.getParent());
            if (parentView != null) {
            	webViewCaptureForKitkat(parentView, mWebView);
            	
				if (mActivityInPause && parentView != null && mWebView != null) {
					parentView.removeView(mWebView.getThis());
				}
			}
		}
    }

    // 가로화면으로 웹뷰 일부분 스트레칭 되는 현상이 다시 세로화면으로 갔을 때 해당하는 웹뷰를 찾아서 높이를 화면 사이즈에 맞추도록 변경한다.
    void fixStrechingView() {
        if (!WebEngine.isNaverWebView()) {
            return;
        }

        // The texture view is cached after it is first found, so the height fix runs once per
        // fragment. If it is not found, the search is repeated on the next resume.
        if (mWebTextureView == null) {
            mWebTextureView = XWalkCaptureBitmap.findXWalkTextureView((ViewGroup) mWebView.getThis());
            if (mWebTextureView != null) {
                Point point = DefaultAppContext.getRawDisplaySize();
                // Sets the height to the raw display height, which ignores system bars, so that
                // the surface covers the whole portrait screen again.
                mWebTextureView.getLayoutParams().height = point.y;
                getView().requestLayout();
            }
        }
    }

    @Override
    public View getBodyView(View defaultView, WebView webView) {
        return null;
    }

    /**
     * DefaultLayoutCreater.ViewAdapter
     **/
    @Override
    public View getHeadView(View defaultView) {
        return null;
    }

    @Override
    public View getLeftButton(View defaultButton) {
        return null;
    }

    @Override
    public View getOverayHeadView(View defaultView) {
        return defaultView;
    }

    @Override
    public View getOverayTailView(View defaultView) {
        return defaultView;
    }

    /**
     * WebServicePlugin.IWebServicePlugin
     **/
    @Override
    public Activity getParentActivity() {
        return getActivity();
    }

    @Override
    public View getRightButton(View defaultButton) {
        return null;
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Needs mWebView, so it is valid only after onCreateView. The view's own state and the
     * IS_FROM_ADDVIEW flag share one new bundle.
     */
    public Bundle getSavedStateBundle() {
        Bundle bundle = new Bundle();
        mWebView.saveStateEx(bundle);
        bundle.putBoolean("IS_FROM_ADDVIEW",
                mWebView.isFromAddView());

        return bundle;
    }

    /**
     * DefaultLayoutCreater.ViewAdapter
     **/
    @Override
    public View getTailView(View defaultTail) {
        return null;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Must run after mWebView is created and while the fragment is attached, because getActivity
     * picks both the crash action and the chrome client's activity.
     */
    protected void initWebViewClient() {
        // How a renderer crash of this page is recovered: the home reloads, any other page goes home.
        RendererCrashManager.getInstance().setRendererCrashAction(isHomeActivity(getActivity())
                ? RendererCrashManager.PAGE_TYPE.MAIN : RendererCrashManager.PAGE_TYPE.NOT_MAIN);
        mWebView.setWebViewClient(WebViewFactory.createWebViewClient(mWebView,
                this));
        mWebChromeClient = WebViewFactory.createWebChromeClient(getActivity(),
                mWebView, this);
        mWebChromeClient.initChooseListener(this);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setOnPageLoadingListener(this);
    }

    public boolean isVideoCustomViewShowing() {
        if (mVideoCustomViewListener != null) {
            return mVideoCustomViewListener.isShowing();
        }
        return false;
    }

    /**
     * The pending URL is loaded 500 ms later on the calling thread's looper. Any earlier runnable
     * is stopped so that only the newest load runs. mPendingURL is not cleared, so calling this
     * again loads the same URL again.
     */
    public void loadPendingPage() {
        if (mPendingURL != null) {
            if (mUrlLoadRunnable != null) {
                mUrlLoadRunnable.stop();
            }
            mUrlLoadRunnable = new UrlLoadingRunnable(mPendingURL);
            new Handler().postDelayed(mUrlLoadRunnable, 500);
        }
    }

    /**
     * Any load in progress is stopped first. If a plugin handles the URL, nothing more happens.
     * Otherwise, a URI the view cannot load is offered to the default launcher and then to the
     * unknown-URI launcher. If neither launches it, it still goes to the view.
     */
    public void loadURL(String url) {
        mWebView.stopLoading();
        StringBuffer sb = new StringBuffer(url);
        boolean procUrl = processUrl(sb);

        if (!procUrl) {
            // url loadable check 수행
            boolean loadable = UriActionRunner.isLoadableUriByWebView(url);

            if (!loadable) {
                boolean isLaunchByDefault = UriActionRunner.launchByDefaultUri(getActivity(), url);
                if (isLaunchByDefault) return;

                boolean isLaunchByUnknown = UriActionRunner.launchByUnknowUri(getActivity(), url);
                if (isLaunchByUnknown) return;
            }

            // The referer is sent with one load only, then cleared, so later loads carry no custom
            // Referer header.
            if (mRefererUrl == null) {
                mWebView.loadUrl(sb.toString());
            } else {
                Map<String, String> mapHeaders = new HashMap<String, String>();
                mapHeaders.put("Referer", mRefererUrl);
                mWebView.loadUrl(sb.toString(), mapHeaders);
                mRefererUrl = null;
            }
        }

    }

    /**
     * The chrome client always gets the result first. Plugins then see it in registration order
     * until one returns true.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        mWebChromeClient.activityResult(requestCode, resultCode, data);

        Iterator<WebServicePlugin> it = mPlugInList.iterator();
        while (it.hasNext()) {
            WebServicePlugin plugIn = it.next();
            if (plugIn.fireActivityResult(mWebView, requestCode, resultCode,
                    data)) {
                break;
            }
        }

    }

    /**
     * Hiding a full-screen video comes before going back in history. Returning false lets the
     * caller handle the key itself, for example by closing the activity.
     */
    public boolean onBackKeyPressed() {
        boolean isBackKeyProcessed = false;
        if (mVideoCustomViewListener != null
                && (mVideoCustomViewListener.isShowing())) {
            mVideoCustomViewListener.onHideCustomView();
            isBackKeyProcessed = true;
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
            isBackKeyProcessed = true;
        }
        return isBackKeyProcessed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here, before super.onCreate, works because the fragment is already attached,
        // so isWebViewForKitkat can read the activity.
        if (isWebViewForKitkat()) {
            addWebViewFragment(this);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Fragment overrides.
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the container's context when there is one, otherwise the activity.
        Context context = container != null ? container.getContext() : getActivity();
        mWebView = WebViewFactory.create(context);
        if (mWebView instanceof InAppBaseWebView) {
            ((InAppBaseWebView) mWebView).setWebViewContainer(this);
        }
        initWebViewClient();
        mLayoutCreater = new DefaultLayoutCreater();
        mRootView = mLayoutCreater.createView(context, mWebView, this);
        onCreatedWebViewLayout((ViewGroup)mRootView, mWebView);
        return mRootView;
    }

    public void onCreatedWebViewLayout(ViewGroup bodyView, WebView webView) {

    }

    /**
     * The order matters. Queued loads are cancelled, the view stops loading and leaves its parent,
     * and timers are paused with isDestroy set, which skips the loading and pause checks. The
     * cache is cleared if requested, and the view is destroyed last. After that the snapshot is
     * removed, the fragment is unregistered and the plugins are finished.
     */
    @Override
    public void onDestroy() {
        if (mUrlLoadRunnable != null) {
            mUrlLoadRunnable.stop();
        }

        if (mWebView != null) {
            if (!mWebViewTimerManually) {
                mWebView.stopLoading();
            }
            mWebView.removeFromParent();
            pauseWebViewTimersIfResumed(true);
            if (mIsCacheClear) {
                mWebView.clearCache(false); // 웹캐시를 삭제한다.
            }
            mWebView.destroy();
        }

        if (dummyWebViewImage != null) {
			ViewGroup parentView = (ViewGroup) dummyWebViewImage.getParent();

			if (parentView != null) {
				parentView.removeView(dummyWebViewImage);
				dummyWebViewImage = null;
			} else {
				dummyWebViewImage = null;
			}
		}
        
        if (isWebViewForKitkat()) {
            deleteWebViewFragment(this);
        }

        for (WebServicePlugin plugIn : mPlugInList) {
            plugIn.finish();
        }

        super.onDestroy();

    }

    protected void onInitPlugIns(WebViewClient client, IWebServicePlugin plugin) {

    }

    /**
     * WebViewClient 의 이벤트 처리 함수들.
     **/
    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onLowMemory() {
        // Memory is freed only while the fragment is resumed.
        if(mWebView != null && isResumed()) {
            mWebView.freeMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPause() {
        mWebView.onHideCustomView();
        // Set before pauseWebViewTimersIfResumed, which needs the fragment to be paused before it
        // pauses timers.
        mActivityInPause = true;
        pauseWebViewTimersIfResumed(false);
        if (mCallingWebViewCycle) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {

        // Checks run in order: a finishing activity or a detached fragment ends handling before
        // any view or dialog is touched.
        if (getActivity().isFinishing()) {
            Logger.d("InappWebView", "Activity is already finished.");
            return;
        }
        if (isDetached() || isRemoving()) {
            return;
        }

        if (isNetworkError(errorCode)) {
            // User Custom Error Page
            if (!WebEngineDataManager.hasCustomErrorPage()) {
            	// Without a custom error page, the failed page is replaced by a blank page.
            	// Example: ERROR_HOST_LOOKUP loads "about:blank?nerror", and ERROR_TIMEOUT loads
            	// plain "about:blank".
            	String failingUrlUnscheme = "about:blank";
                view.loadUrl(failingUrlUnscheme + (errorCode == android.webkit.WebViewClient.ERROR_HOST_LOOKUP ? "?nerror" : ""));
            }

            // The dialog's retry button runs mRetryListener. A null builder shows nothing.
            AlertDialog.Builder builder = DialogManager.createNetworkErrorDialog(getActivity(), mRetryListener, errorCode, description, failingUrl);

            if (builder != null) {
                builder.show();
            }
        }

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {

        // Every SSL error cancels the request. No certificate is ever accepted here.
        if (handler != null) {
            handler.cancel();
        }

    }

    /**
     * Called by the renderer crash listener only while the app is in the foreground.
     */
    protected void onReportCrash(boolean dumpExist) {

    }

    /**
     * Order: fix stretching, resume the view, clear the pause flag, resume timers, then run any
     * deferred crash reload and any plugin-requested reload. Each reload flag is cleared after
     * use.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 가로 화면 보고 세로 화면으로 갔을 때 WebView 일부분이 스트레칭 되는 현상 고치기
        fixStrechingView();

        if (mCallingWebViewCycle) {
            mWebView.onResume();
        }

        mActivityInPause = false;
        resumeWebViewTimersIfPaused();
        if (isReloadForceForHiggs) {
            reloadForceForHiggs(mWebView);
        }
        if (mNeededToReloadOnResume) {
            mWebView.reload();
            mNeededToReloadOnResume = false;
        }
    }

    public boolean onShowLoginActivity() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mWebView.onShow();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWebView.onHide();
    }

    public void onUpdateHistory() {
    }

    /**
     * webview timer control
     */
    public void pauseWebViewTimersIfResumed(boolean isDestroy) {
        if (!mWebViewTimerManually && sUseWebViewTimerControl
                && mWebViewTimerResumed) {
            if (isDestroy || (!mPageLoading && mActivityInPause)) {
                mWebViewTimerResumed = false;
                sUseWebViewTimerControl = true;
                mWebView.pauseTimers();
            }
        }
    }

    /**
     * Elapsed milliseconds since setStartTick. If that was never called, startTick is 0 and the
     * value is the current epoch time. Both figures are logged at error level under FILECACHE.
     */
    public void printLoadingTime() {
        long endTime = System.currentTimeMillis();
        long nTick = endTime - startTick;
        Logger.e("FILECACHE", String.format("Tick = %d", nTick));

        long size = InAppBaseWebView.getFileCacheSize(getActivity());
        Logger.e("FILECACHE", String.format("FileCache Size = %d", size));
    }

    /**
     * Plugins are tried in registration order. Any match sets reload-on-resume, even if the plugin
     * does not handle the URL. A match by the app-downloader plugin stops the search and returns
     * false, so loadURL continues. Otherwise the first plugin whose processURL returns true wins.
     */
    protected boolean processUrl(StringBuffer url) {
        boolean bUrlProcessed = false;
        String strModifiedUrl = url.toString();
        Iterator<WebServicePlugin> it = mPlugInList.iterator();
        while (it.hasNext()) {
            WebServicePlugin plugIn = it.next();
            boolean bMatched = plugIn.isMatchedURL(strModifiedUrl);
            if (bMatched) {
                mNeededToReloadOnResume = true;

                if (plugIn.getPlugInCode() == WebServicePlugin.PLUGIN_APP_DOWNLOADER) {
                    break;
                }

                bUrlProcessed = plugIn.processURL(mWebView, strModifiedUrl,
                        null);
                if (bUrlProcessed) {
                    break;
                }
            }
        }
        return bUrlProcessed;

    }

    /**
     * Marks the timers as resumed, so a second call does nothing until pauseWebViewTimersIfResumed
     * runs.
     */
    public void resumeWebViewTimersIfPaused() {
        if (!mWebViewTimerManually && sUseWebViewTimerControl
                && !mWebViewTimerResumed) {
            mWebViewTimerResumed = true;
            sUseWebViewTimerControl = true;
            mWebView.resumeTimers();
        }
    }

    public void setCacheClear(boolean cacheClear) {
        mIsCacheClear = cacheClear;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        mUserClickListener = listener;
    }

    /**
     * Null clears the pending URL and returns true. A URL containing any of the three host
     * substrings (anywhere, including the query) is rejected with false, and the previous pending
     * URL is kept. Any other URL is stored.
     */
    public boolean setPendingPage(String url) {
        boolean selected = true;
        if (url == null) {
            mPendingURL = url;
            selected = true;
        }
        else if (url.indexOf("nid.naver.com") == -1
                && url.indexOf("cc.naver.com") == -1
                && url.indexOf("cr.naver.com") == -1) {
            mPendingURL = url;
            selected = true;
        } else {
            selected = false;
        }

        return selected;
    }

    public void setReferer(String url) {
        mRefererUrl = url;
    }

    public void setStartTick() {
        startTick = System.currentTimeMillis();
    }

    public void setVideoCustomViewListener(OnVideoCustomViewListener listener) {
        mVideoCustomViewListener = listener;
        // Passed to the view at once only if the view already exists. Otherwise it is only stored
        // in the field.
        if (mWebView != null) {
            mWebView.setOnVideoCustomViewListener(listener);
        }
    }

    public void setWebViewTimerManually(boolean manualness) {
        mWebViewTimerManually = manualness;
    }

    /**
     * WebServicePlugin.IWebServicePlugin implementations.
     **/
    @Override
    public WebResourceResponseEx shouldInterceptRequest(WebView view,
                                                        WebResourceRequest request) {

        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * Started from the fragment, so the result returns to this fragment's onActivityResult, which
     * hands it to the chrome client and the plugins.
     */
    @Override
    public void startActivityForResultOnFr(Intent intent, int request) {
        startActivityForResult(intent, request);
    }

    /**
     * A cancellable one-shot load. stop cannot take it out of the handler queue, but it turns run
     * into a no-op.
     */
    public class UrlLoadingRunnable implements Runnable {

        boolean mRun = true;
        String mUrl;

        public UrlLoadingRunnable(String url) {

            mUrl = url;
        }

        @Override
        public void run() {
            if (mRun) {
                loadURL(mUrl);
            }
        }

        public void stop() {
            mRun = false;
        }
    }
    
    /**
     * The snapshot image that stands in for the detached web view. It is non-null from
     * detachWebView until attachWebView or onDestroy clears it.
     */
    public ImageView dummyWebViewImage;

	public void webViewCaptureForKitkat(ViewGroup viewGroup, WebView webView) {
		
		try {
			// RGB_565 uses two bytes per pixel and has no alpha. Example: a 1080×1920 parent takes
			// 4,147,200 bytes. A zero width or height makes createBitmap throw, and the catch then
			// skips the snapshot.
			Bitmap bitmap = Bitmap.createBitmap(viewGroup.getWidth(),
					viewGroup.getHeight(),
					Bitmap.Config.RGB_565);
			
			// Draws the whole parent, web view included, then adds the image as the last child so
			// that it covers the view. It uses a software layer.
			viewGroup.draw(new Canvas(bitmap));
			
			dummyWebViewImage = new ImageView(getActivity());
			dummyWebViewImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			dummyWebViewImage.setImageBitmap(bitmap);
			viewGroup.addView(dummyWebViewImage);
		}catch (Exception e) {
			return;
		}
	}

}
