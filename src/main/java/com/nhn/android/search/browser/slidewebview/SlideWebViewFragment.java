/*
 * Hosts one page of a slide-window browser: it builds or adopts a web view, wraps it in a layout
 * with a head bar and an overlay bar, and reacts to the engine's page, progress, error and request
 * callbacks. A web view can be handed over through the static sharedWebView slot, which
 * onCreateView takes once and clears, and a pending child-window request is shown on resume.
 * onPageStarted, onProgressChanged and onPageFinished keep both bars' visibility, title and
 * progress in step with loading. App-scheme and non-web URLs go to external launchers or
 * processUrl, and interceptedUrl carries state from shouldInterceptRequest to onReceivedError.
 */
package com.nhn.android.search.browser.slidewebview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.fragment.WebViewFactory;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.ToolbarHideTrigger;
import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.inappwebview.ui.DefaultLayoutCreater;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserForegroundHelper;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.menu.toolbar.OnWebToolbarHideListener;
import com.nhn.android.search.browser.plugin.AppStorePlugin;
import com.nhn.android.search.browser.plugin.CapturePlugin;
import com.nhn.android.search.browser.plugin.FavoriteSitePlugin;
import com.nhn.android.search.browser.plugin.FullscreenPlugin;
import com.nhn.android.search.browser.plugin.PayGPlugin;
import com.nhn.android.search.browser.plugin.SlideWindowPlugin;
import com.nhn.android.search.browser.slidewebview.force.SlideForceWindowActivity;
import com.nhn.android.search.crashreport.NativeCrashHandler;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.datasaver.DataSaverFeature;
import com.nhn.android.search.lab.feature.datasaver.DataSaverManager;
import com.nhn.android.search.lab.feature.volume.VolumeKeyActions;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebEngineDataManager;
import com.nhn.webkit.WebResourceRequest;
import com.nhn.webkit.WebResourceResponseEx;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;
import com.nhn.webkit.WindowRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SlideWebViewFragment extends InAppBrowserFragment implements OnProgessChangedListener, VolumeKeyActions, WebServicePlugin.IWebServicePlugin {

    /**
     * Static hand-off slot: the next onCreateView of any instance adopts a web view placed here
     * and resets the slot to null, so one handed-over view serves only one fragment.
     */
    public static WebView sharedWebView = null;
    private WebViewContextMenuHelper contextMenuHelper = null;
    private String touchIconPageUrl;
    protected SlideTitleBarView headBar = null;
    protected SlideTitleBarView overlayBar = null;
    Bitmap backgroundBitmap = null;

    /**
     * Bit flags passed as the header offset whenever the head bar is shown again;
     * addToolbarHideFlag ORs in the toolbar-hide flag, and nothing here clears it.
     */
    private int hideFlags = 0;
    /**
     * Child-window request waiting for showPendingWindow, which shows it and drops it on the next
     * resume.
     */
    public WindowRequest pendingWindowRequest = null;
    /**
     * Slide state read from the host in onCreate. It is used as the web view tag, the title width
     * and the child-window index, and a value of 2 or more turns off multiple windows.
     */
    private int windowIndex = 0;
    /**
     * Bundle applied to the web view once in onCreateView and then dropped.
     */
    private Bundle savedState = null;

    AppStorePlugin appStorePlugin = null;
    SlideWindowPlugin extraPlugin = null;

    /**
     * Public switch. onReceivedError and shouldInterceptRequest combine it with the engine check
     * and SystemInfo.isFixInKK() each time, while shouldOverrideUrlLoading reads it alone.
     */
    public boolean needsKkFix = false;
    /**
     * Set in onPageStarted after a payment sheet was sent to its own activity; onPageFinished
     * consumes it to step back or to finish.
     */
    private boolean goBackOnFinish = false;

    CapturePlugin capturePlugin = null;

    /**
     * Opens the URL in SlideForceWindowActivity when it contains the payment order-sheet path, and
     * returns whether it did; any other URL returns false with no side effect. The intent carries
     * two parallel one-element arrays, the plugin class name and a flag saying that plugin takes a
     * constructor argument, so index 0 of each must describe the same plugin.
     * FLAG_ACTIVITY_SINGLE_TOP reuses that activity when it is already on top instead of stacking
     * a second copy.
     */
    private boolean openPaymentSheetInForceWindow(WebView webView, String urlString) {
        boolean naverMobilePayPments = false;
        boolean isPaymentUrl = urlString.contains("m.pay.naver.com/o/orderSheet");

        if (isPaymentUrl == true) {
            naverMobilePayPments = true;
        }

        if (naverMobilePayPments == true) {
            Activity context = getActivity();

            Intent intent = new Intent(context, SlideForceWindowActivity.class);
            Uri uri = Uri.parse(urlString);
            intent.setData(uri);

            String[] pluginClasses = new String[1];
            pluginClasses[0] = PayGPlugin.class.getName();
            intent.putExtra("url_plugins", pluginClasses);

            boolean[] is_plugins_constructor = new boolean[1];
            is_plugins_constructor[0] = true;
            intent.putExtra("url_plugin_need_constructor_param", is_plugins_constructor);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.startActivity(intent);
        }

        return naverMobilePayPments;
    }

    /**
     * Called from onResume; returns true only when a pending request existed and was shown. A
     * window index of 2 or higher first disables opening further windows. The request is nulled
     * after show(), so each request is shown at most once.
     */
    boolean showPendingWindow() {
        if (windowIndex >= 2) {
            setOpenMultipleWindows(false);
        }

        boolean bFind = false;

        if (pendingWindowRequest != null) {
            // tag key marking a web view opened as a child window
            mWebView.setChildWebViewInfo(pendingWindowRequest, windowIndex, R.string.tag_page_reloading, "true");
            pendingWindowRequest.show();
            pendingWindowRequest = null;
            bFind = true;
        }

        return bFind;
    }

    /**
     * Both bars must already exist, since neither is checked for null here.
     */
    public void clearHeadViews() {
        headBar.hideBackgroundImage();
        overlayBar.hideBackgroundImage();
    }

    public void addToolbarHideFlag() {
        hideFlags |= OnWebToolbarHideListener.TOOLBAR_HIDE_FLAG;
    }

    /**
     * Requires the host to be SlideWindowActivity; with any other host the cast throws
     * ClassCastException.
     */
    public void closeSlideWindow() {
        ((SlideWindowActivity) getActivity()).closeSlideWindow();
    }

    private String touchIconUrl;

    private boolean isSlideUrl = false;

    /**
     * After this call, new title bars take windowIndex as their title width, and the flag is
     * passed along whenever the crash URL is saved or removed.
     */
    public void markSlideUrl() {
        isSlideUrl = true;
    }

    public WebView getWebView2() {
        return mWebView;
    }

    /**
     * Does nothing after onDestroy, which nulls mWebView.
     */
    public void reloadWebView() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    protected void clearSavedUrl() {
        NativeCrashHandler.removeSlideUrl(isSlideUrl);
    }

    /**
     * The bitmap is stored as well as applied, so an overlay bar built later by getOverayHeadView
     * picks up the same image. Passing null clears the image and invalidates the bar so it redraws
     * without it.
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;

        if (overlayBar != null) {
            if (this.backgroundBitmap != null) {
                overlayBar.setBackgroundImage(this.backgroundBitmap);
            } else {
                overlayBar.clearBackgroundImage();
                overlayBar.invalidate();
            }
        }
    }

    public void setSavedState(Bundle sharedWebView) {
        this.savedState = sharedWebView;
    }

    /**
     * Hides the head bar and the web view's title bar, puts the toolbar-fix plugin in mode 0 and
     * runs it with a null URL, then keeps the header visible. sendForegroundShow runs only when
     * show is false.
     */
    @Override
    public void setEditMode(boolean show) {
        toolbarFixPlugin.setToolbarMode(0);
        headBar.setVisibility(View.GONE);
        mWebView.showTitleBar(false);
        toolbarFixPlugin.execute(mWebView, null,
                toolbarHideListener);
        toolbarHideListener.setHeaderVisibility(View.VISIBLE);

        if (!show) {
            BrowserForegroundHelper.sendForegroundShow();
        }
    }

    /**
     * Reverses the head-bar changes of setEditMode: shows the head bar and title bar, reapplies
     * hideFlags as the header offset and shows the toolbar. sendForegroundHide runs only when show
     * is false.
     */
    @Override
    public void setSelectAll(boolean show) {
        headBar.setVisibility(View.VISIBLE);
        mWebView.showTitleBar(true);
        toolbarHideListener.setHeaderOffset(hideFlags);
        toolbarHideListener.setToolbarVisible(true);
        toolbarHideListener.setHeaderVisibility(View.VISIBLE);

        if (!show) {
            BrowserForegroundHelper.sendForegroundHide();
        }
    }

    /**
     * The same flag is passed as both arguments; with no web view nothing happens.
     */
    public void setOpenMultipleWindows(boolean enabled) {
        if (mWebView != null) {
            mWebView.setOpenMultipleWindows(enabled, enabled);
        }
    }

    @Override
    protected void saveCrashUrl(String urlString) {
        NativeCrashHandler.getInstance().saveSlideUrl(urlString, isSlideUrl);
    }

    /**
     * Returns the stored icon only for the page it was reported on, and TextUtils.equals treats
     * two nulls as equal. Example: after an icon arrives for page A, asking about A returns it and
     * asking about B returns null.
     */
    @Override
    public String getTouchIconUrl(String urlString) {
        if (TextUtils.equals(urlString, touchIconPageUrl)) {
            return touchIconUrl;
        }

        return null;
    }

    @Override
    public void onVolumeUpPage() {
        // With no back history, the volume-up page action closes the slide window.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeSlideWindow();
        }
    }

    /**
     * Shared by both title bars. Inside SlideWindowActivity it closes the window and records the
     * close click; with any other host it sends message 2 to eventHandler, if one is set.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (getActivity() instanceof SlideWindowActivity) {
                closeSlideWindow();
                NClickTracker.getInstance().sendClick("2wd.close");
            } else {
                if (eventHandler != null) {
                    eventHandler.sendEmptyMessage(2);
                }
            }
        }
    };

    /**
     * When the engine check in WebEngine is false and the screen is low-resolution, the head bar
     * becomes the web view's own title bar and null is returned, so the layout adds no separate
     * header. Otherwise the bar is returned for the layout to place.
     */
    @Override
    public View getHeadView(View ignore) {
        headBar = new SlideTitleBarView(getActivity());
        headBar.setOnCloseButtonListener(closeListener);

        if (isSlideUrl) {
            headBar.setTitleWidth(windowIndex);
        }

        if (!WebEngine.isNaverWebView() && SystemInfo.hasLowResolutionScreen()) {
            mWebView.setTitleBar(headBar);

            // When the title bar cannot be embedded, a scroll filter shifts the head bar sideways
            // by the page's horizontal scroll, but only while the web view is still its parent.
            // Both scroll values pass through unchanged.
            if (!SystemInfo.isWebViewTitleBarEmbeddedable()) {

                InAppBaseWebView.InAppBaseWebViewScrollFilter scrollFilter = new InAppBaseWebView.InAppBaseWebViewScrollFilter() {
                    @SuppressLint("NewApi")
                    @Override
                    public int filterX(int scrollX) {
                        if (headBar.getParent() == mWebView) {
                            headBar.setTranslationX(scrollX);
                        }

                        return scrollX;
                    }

                    @Override
                    public int filterY(int scrollY) {
                        return scrollY;
                    }
                };
                mWebView.setScrollFilter(scrollFilter);
            }

            return null;
        }

        return headBar;
    }

    /**
     * The overlay bar starts hidden and reuses any bitmap set earlier through setBackgroundBitmap.
     */
    @Override
    public View getOverayHeadView(View ignore) {
        overlayBar = new SlideTitleBarView(getActivity());

        if (isSlideUrl) {
            overlayBar.setTitleWidth(windowIndex);
        }
        overlayBar.setVisibility(View.GONE);
        overlayBar.setOnCloseButtonListener(closeListener);

        if (backgroundBitmap != null) {
            overlayBar.setBackgroundImage(backgroundBitmap);
        }

        return overlayBar;
    }

    @Override
    public Activity getParentActivity() {
        return getActivity();
    }

    @Override
    public View getRightButton(View ignore) {
        return super.createScrollTopButton(ignore, "2wd.top");
    }

    @Override
    public void onVolumeDownTopBottom() {
        if (mWebView != null) {
            mWebView.scrollTo(0, mWebView.getMaxScroll());
        }
    }

    /**
     * Only request 2005 with RESULT_OK and a data URI loads that URI as a page, and an empty data
     * string loads nothing. Every other result goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2005 && resultCode == Activity.RESULT_OK && data.getData() != null) {
            String path = data.getDataString();

            if (!TextUtils.isEmpty(path)) {
                loadURL(path);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Optional handler. When set, it receives message 0 in onCreate, message 1 in onPause and
     * message 2 from the close button outside SlideWindowActivity; nothing here assigns it.
     */
    Handler eventHandler = null;

    /**
     * The cast requires a SlideWindowActivity host, and windowIndex is already set by the time the
     * superclass onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (eventHandler != null) {
            eventHandler.sendEmptyMessage(0);
        }

        windowIndex = ((SlideWindowActivity) getActivity()).getSlideState();
        super.onCreate(savedInstanceState);
    }

    /**
     * A new helper is built for each menu, bound to the current web view and the inherited
     * download listener.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        contextMenuHelper = new WebViewContextMenuHelper(mWebView, getActivity(), downloadListener);
        contextMenuHelper.populateContextMenu(mWebView, menu, v, menuInfo);
    }

    /**
     * Steps run in this order: adopt or create the web view, wire its client, wrap it in the
     * default layout, then add plugins, restore any saved state and hand the root to the section
     * plugin. The context comes from the container when one is given, else from the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = null;

        if (container == null) {
            context = getActivity();
        } else {
            context = container.getContext();
        }
        {

            // An existing mWebView is kept as it is, so text zoom is read only when a view is
            // adopted or created. An adopted view is tagged with the window index and marked as
            // reloading, and that tag flips to false on its next finished page.
            if (mWebView == null) {
                if (sharedWebView != null) {
                    mWebView = sharedWebView;
                    mWebView.setTag(windowIndex);
                    mWebView.setTag(R.string.tag_page_reloading, "true");
                    sharedWebView = null;
                } else {
                    mWebView = WebViewFactory.create(context);
                }

                textZoom = AppPreferences.getBoolean(R.string.keyEnableTextZoom);
                mWebView.setTextZoom(textZoom);
            }

            initWebViewClient();

            mLayoutCreater = new DefaultLayoutCreater();
            mRootView = mLayoutCreater.createView(context, mWebView, this);

            // Same engine and screen condition as in getHeadView, where the head bar becomes the
            // web view's title bar.
            if (!WebEngine.isNaverWebView() && SystemInfo.hasLowResolutionScreen()) {
                InAppBaseWebView.InAppBaseWebViewDrawFilter drawFilter = new InAppBaseWebView.InAppBaseWebViewDrawFilter() {
                    // After each draw, the title strip is first erased with CLEAR and then filled
                    // with black at alpha 127 of 255, so the area under the embedded title is
                    // about half dark. The rectangle is 15 times the canvas width wide, and a
                    // title height of zero or less skips both steps.
                    @Override
                    public void onAfterDraw(Canvas canvas) {
                        int titleHeight = mWebView.getTitleHeight();

                        if (titleHeight > 0) {
                            int fullWidth = canvas.getWidth() * 15;

                            Paint clearPainter = new Paint();
                            clearPainter.setStyle(Paint.Style.FILL);
                            clearPainter.setColor(Color.TRANSPARENT);
                            clearPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            canvas.drawRect(0, 0, fullWidth, titleHeight, clearPainter);

                            Paint overlayPainter = new Paint();
                            overlayPainter.setStyle(Paint.Style.FILL);
                            overlayPainter.setColor(Color.argb(128 - 1, 0, 0, 0));
                            canvas.drawRect(0, 0, fullWidth, titleHeight, overlayPainter);
                        }
                    }
                };
                mWebView.setDrawFilter(drawFilter);
                // The web view stays white while the root and body views are transparent.
                mWebView.setBackgroundColor(Color.WHITE);
                mRootView.setBackgroundColor(Color.TRANSPARENT);
                mLayoutCreater.bodyView.setBackgroundColor(Color.TRANSPARENT);

            }

            onCreatedWebViewLayout((ViewGroup) mRootView, mWebView);
        }

        mPlugInList.add(new FavoriteSitePlugin(this));

        // Both plugins exist only when AppStorePlugin.isDelayRequired() is true; while
        // appStorePlugin is null, shouldOverrideUrlLoading skips its app-store path.
        if (AppStorePlugin.isDelayRequired()) {
            appStorePlugin = new AppStorePlugin(this);
            extraPlugin = new SlideWindowPlugin(this);
        }

        // The bundle is cleared whether or not a web view existed, so it is applied at most once.
        if (savedState != null) {
            if (mWebView != null) {
                mWebView.restoreStateEx(savedState);
            }
            savedState = null;
        }

        for (WebServicePlugin pi : mPlugInList) {
            if (pi instanceof FullscreenPlugin) {
                ((FullscreenPlugin) pi).setFullScreen(true, headBar);
            }
        }

        mySectionPlugin.setContentView(mRootView);
        return mRootView;
    }

    /**
     * mWebView is nulled after the superclass teardown, so methods that check it for null do
     * nothing from then on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        contextMenuHelper = null;
        mWebView = null;
    }

    /**
     * Hides both progress bars, which requires both title bars to exist, then does page-end work
     * only while the web view is alive. When a different URL finishes after an error, the retry
     * state resets, so the retry count only carries across repeated failures of one URL. Page
     * metadata is cleared before injectOgTagScript runs.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        ProgressBar progressBar;
        progressBar = (ProgressBar) headBar.rootView.findViewById(com.nhn.android.login.R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        progressBar = (ProgressBar) overlayBar.rootView.findViewById(com.nhn.android.login.R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        if (mWebView != null) {
            updateToolbarNavigation(false);

            if (WebEngineDataManager.mClearPageOnError == false) {
                if (!TextUtils.isEmpty(lastErrorUrl) && !lastErrorUrl.equals(url)) {
                    lastErrorUrl = "";
                    errorRetryCount = 1;
                }
            }

            pageTitle = null;
            pageUrl = null;
            pageDescription = null;

            injectOgTagScript();

            String reloading = (String) view.getTag(R.string.tag_page_reloading);
            if (reloading != null) {
                if ("true".equals(reloading)) {
                    view.setTag(R.string.tag_page_reloading, "false");
                }
            }

            if (DataSaverFeature.isEnabled()) {
                DataSaverManager.getInstance().schedulePreview(mWebView);
            }
        }

        // Consumes the flag set in onPageStarted after the payment sheet moved to its own
        // activity. The page that opened it is left by going back, or the activity finishes when
        // there is no history.
        if (goBackOnFinish == true) {
            goBackOnFinish = false;

            if (view.canGoBack() == true) {
                view.goBack();
            } else {
                getActivity().finish();
            }
        }

        updateDictionaryUrl(url);

        // With the EFFECT lab feature on, the effect is applied now; otherwise effectPending stays
        // true for a later call.
        if (FeatureLabManager.getInstance().isTurnedOn("EFFECT")) {
            applyEffect();
            effectPending = false;
        } else {
            effectPending = true;
        }
    }

    /**
     * Order matters: the payment check may first launch the separate activity, currentUrl is then
     * set, and the toolbar-fix plugin decides the header. For a matched URL, mode 0 hides the head
     * bar and title bar and any other mode shows them; unmatched URLs always show them with
     * hideFlags as the offset. The crash URL is saved last.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        onDictionaryPageStarted(url);

        // Payment redirection runs only when SystemInfo.isFixInKK() is true and the engine check
        // is false.
        if (SystemInfo.isFixInKK() && !WebEngine.isNaverWebView()) {
            boolean result = openPaymentSheetInForceWindow(view, url);

            if (result == true) {
                goBackOnFinish = true;
            }
        }

        currentUrl = url;

        clearSearchState(view);

        if (toolbarFixPlugin.isMatchedURL(url)) {

            if (toolbarFixPlugin.getToolbarMode() == 0) {
                headBar.setVisibility(View.GONE);
                mWebView.showTitleBar(false);
            } else {
                headBar.setVisibility(View.VISIBLE);
                mWebView.showTitleBar(true);
            }
            toolbarFixPlugin.execute(mWebView, url, toolbarHideListener);
        } else {
            headBar.setVisibility(View.VISIBLE);
            mWebView.showTitleBar(true);
            toolbarHideListener.setHeaderOffset(hideFlags);
            toolbarHideListener.setToolbarVisible(true);
        }

        toolbarHideListener.setHeaderVisibility(View.VISIBLE);

        updateToolbarNavigation(true);

        saveCrashUrl(url);
    }

    @Override
    public void onPause() {
        if (eventHandler != null) {
            eventHandler.sendEmptyMessage(1);
        }

        super.onPause();
    }

    /**
     * Below 30 percent the toolbar is also hidden at once. Example: at 20 the toolbar hides and
     * both bars show 20; at 50 both bars only update to 50; at 100 or more both bars are hidden.
     * Both title bars must exist.
     */
    @Override
    public void onProgressChanged(final WebView view, int progress) {
        boolean hideControllButton = false;

        if (progress < 100) {
            if (progress < 30) {
                hideControllButton = true;
            }

            if (hideControllButton) {
                toolbarHideListener.hideToolbarImmediately();
            }

            ProgressBar progressBar;
            progressBar = (ProgressBar) headBar.rootView.findViewById(com.nhn.android.login.R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) overlayBar.rootView.findViewById(com.nhn.android.login.R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            progressBar = (ProgressBar) headBar.rootView.findViewById(com.nhn.android.login.R.id.progressBar);
            progressBar.setProgress(progress);
            progressBar = (ProgressBar) overlayBar.rootView.findViewById(com.nhn.android.login.R.id.progressBar);
            progressBar.setProgress(progress);
        } else {
            ProgressBar progressBar;
            progressBar = (ProgressBar) headBar.rootView.findViewById(com.nhn.android.login.R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            progressBar = (ProgressBar) overlayBar.rootView.findViewById(com.nhn.android.login.R.id.progressBar);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Retry state for the error page: errorRetryCount starts at 1, and lastErrorUrl remembers the
     * last URL that failed.
     */
    private int errorRetryCount = 1;
    private String lastErrorUrl;

    /**
     * The failure takes one of two paths. Under the needsKkFix condition, a failing URL that the
     * web view cannot load or that uses the app scheme is handled as an app link. Any other
     * failure goes through the retry check and then to the superclass error page.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        boolean needsKkFix = this.needsKkFix && (!WebEngine.isNaverWebView() && SystemInfo.isFixInKK());

        if (needsKkFix == true && (UriActionRunner.isLoadableUriByWebView(failingUrl) == false || failingUrl.startsWith("naverapp:") == true)) {
            boolean processed = false;

            // A URL still held from shouldInterceptRequest was already dispatched there, so it is
            // only consumed. Otherwise a non-web URL goes to launchByUri and any other URL goes to
            // processUrl.
            if (interceptedUrl != null) {
                interceptedUrl = null;
                processed = true;
            } else {
                if (UriActionRunner.isLoadableUriByWebView(failingUrl) == false) {
                    Activity activity = (Activity) view.getContext();
                    processed = UriActionRunner.launchByUri(activity, failingUrl);
                } else {
                    StringBuffer urlBuffer = new StringBuffer(failingUrl);
                    processed = processUrl(urlBuffer);
                }
            }

            // Once the link is handled, the web view leaves the failed load by going back, or
            // clears the page when there is no history.
            if (processed == true) {
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    view.clearPage();
                }
            }

        } else {
            boolean isErrorPageRetry;
            try {
                Context context = view.getContext();

                // Retry applies only with a data connection, an attached activity that is not
                // finishing, error code -6 and mClearPageOnError false. Example: URL A fails, the
                // count resets to 1 and the method returns with no error page; A fails again, the
                // count drops to 0 and the error page shows, after which the state resets to 1 and
                // an empty URL.
                isErrorPageRetry = WebEngineDataManager.mClearPageOnError == false && NetworkState.isDataConnected(context) == true && getActivity() != null && getActivity().isFinishing() == false && errorCode == -6;

                if (isErrorPageRetry == true) {
                    // the same failing URL is let through once before the error page is shown
                    if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(lastErrorUrl)) {
                        --errorRetryCount;
                    } else {
                        errorRetryCount = 1;
                    }

                    lastErrorUrl = failingUrl;

                    if (errorRetryCount > 0) {
                        return;
                    }
                }
            } catch (Exception e) {
                // An exception during the check is logged, and the error page is still shown.
                Logger.printStackTrace(e);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);

            if (WebEngineDataManager.mClearPageOnError == false) {
                lastErrorUrl = "";
                errorRetryCount = 1;
            }
        }
    }

    /**
     * The title goes to each bar that exists.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (headBar != null) {
            headBar.setTitle(title);
        }

        if (overlayBar != null) {
            overlayBar.setTitle(title);
        }
    }

    /**
     * Pairs the icon with the page URL current when it arrived, for getTouchIconUrl.
     */
    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);

        touchIconPageUrl = view.getUrl();
        touchIconUrl = url;
    }

    /**
     * Any pending child-window request is shown after the superclass resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        showPendingWindow();
    }


    /**
     * mWebView is cast to ToolbarHideTrigger, so it must implement that interface. The header is
     * locked, and this fragment registers as both the progress listener and the page-loading
     * listener.
     */
    @Override
    public void initWebViewListeners() {
        toolbarHideListener.initialize(null, null, topToolbar, bottomToolbar, (ToolbarHideTrigger) mWebView, mWebView);
        toolbarHideListener.setScrollViews(null, scrollTopButton);
        toolbarHideListener.setHeaderLocked(true);

        mWebView.setOnProgressChangedListener(this);
        mWebView.setOnPageLoadingListener(this);
        mWebView.setScrollChangeListener(toolbarHideListener);
    }

    /**
     * Goes forward only when there is forward history; otherwise does nothing.
     */
    @Override
    public void onVolumeDownPage() {
        if (mWebView != null && mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    /**
     * Scrolls up by 60 percent of the screen height, stopping at 0, with an animation that lasts
     * the distance divided by 4 in milliseconds. Example: a height of 2000 gives a range of 1200;
     * at scrollY 3000 the target is 1800 over 300 ms, and at scrollY 800 the target is 0 over 200
     * ms.
     */
    @Override
    public void onVolumeUpShort() {
        if(mWebView != null) {
            int height = ScreenInfo.getHeight(getActivity());
            int range = (int)((float)height * .6f);
            int goToPosition = 0;

            if(mWebView.getNativeScrollY() >= range) {
                goToPosition = mWebView.getNativeScrollY() - range;
            }

            ObjectAnimator.ofInt(mWebView, "scrollY", mWebView.getNativeScrollY(), goToPosition).setDuration((mWebView.getNativeScrollY() - goToPosition) / 4).start();
        }
    }

    String pendingUrl = null;

    /**
     * Extra app-store handling runs only when the superclass did not handle the URL, no page has
     * started yet (currentUrl is still null), the plugin exists and matches, and needsKkFix is
     * set. The URL then counts as handled unless processURL reports otherwise. After processURL
     * runs the plugin is set to null, so this path fires at most once per instance; when an
     * external launcher takes a non-web URL, the plugin is kept.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean processed = super.shouldOverrideUrlLoading(view, url);

        if (!processed && currentUrl == null && (appStorePlugin != null && appStorePlugin.isMatchedURL(url) == true) && needsKkFix == true) {
            processed = true;

            if (UriActionRunner.isLoadableUriByWebView(url) == false) {
                if (UriActionRunner.launchByDefaultUri(getActivity(), url) == true) {
                    // launched by an external app
                } else if (UriActionRunner.launchByUnknowUri(getActivity(), url) == true) {
                    // launched by an external app
                } else {
                    processed = appStorePlugin.processURL(view, url, mRefererUrl);
                    appStorePlugin = null;
                }
            } else {
                processed = appStorePlugin.processURL(view, url, mRefererUrl);
                appStorePlugin = null;
            }
        }

        return processed;
    }

    /**
     * Scrolls down by 60 percent of the screen height, capped at getMaxScroll(). Example: max 5000
     * and height 2000 give a range of 1200; at scrollY 4000 the target 5200 exceeds 5000, so it
     * scrolls to 5000 over 250 ms.
     */
    @Override
    public void onVolumeDownShort() {
        if(mWebView != null) {
            int maxY = mWebView.getMaxScroll();
            int height = ScreenInfo.getHeight(getActivity());
            int range = (int)((float)height * .6f);
            int goToPosition = maxY;

            if(range + mWebView.getNativeScrollY() <= goToPosition) {
                goToPosition = range + mWebView.getNativeScrollY();
            }

            ObjectAnimator.ofInt(mWebView, "scrollY", mWebView.getNativeScrollY(), goToPosition).setDuration((goToPosition - mWebView.getNativeScrollY()) / 4).start();
        }
    }

    @Override
    public void onVolumeUpTopBottom() {
        if(mWebView != null) {
            mWebView.goTop();
        }
    }

    @Override
    public void showToolbar() {
        if (toolbarHideListener != null) {
            toolbarHideListener.setFullscreen(mWebView, true);
        }
    }

    /**
     * The web view is asked to lay out again before the toolbar listener switches mode.
     */
    @Override
    public void hideToolbar() {
        mWebView.requestLayout();

        if (toolbarHideListener != null) {
            toolbarHideListener.setFullscreen(mWebView, false);
        }
    }

    /**
     * Reset at the start of each intercepted request, set to the URL when that request is
     * dispatched, and cleared again on the empty-response path. onReceivedError treats a non-null
     * value as already handled.
     */
    String interceptedUrl = null;

    /**
     * Two kinds of request are taken over: under the needsKkFix condition, any URL the web view
     * cannot load or that uses the app scheme; and http or https app-command URLs that contain
     * cmd. Matching upload URLs go to the photo upload plugin, app-scheme URLs to processUrl,
     * other non-web URLs to launchByUri and the rest to processUrl. Plugin and processUrl work is
     * posted to the view rather than run inside this callback.
     */
    @Override
    public WebResourceResponseEx shouldInterceptRequest(com.nhn.webkit.WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        boolean needsKkFix = this.needsKkFix && (!WebEngine.isNaverWebView() && SystemInfo.isFixInKK());

        interceptedUrl = null;

        if ((needsKkFix == true && (UriActionRunner.isLoadableUriByWebView(url) == false || url.startsWith("naverapp:") == true)) || ((url.startsWith("http://m.naver.com/naverapp/") == true || url.startsWith("https://m.naver.com/naverapp/") == true) && url.contains("cmd") == true)) {
            interceptedUrl = url;

            if (photoUploadPlugin != null && photoUploadPlugin.isMatchedURL(url)) {
                final StringBuffer urlBuffer = new StringBuffer(url);

                view.post(new Runnable() {

                    @Override
                    public void run() {
                        photoUploadPlugin.processURL(mWebView, urlBuffer.toString(), null);
                    }
                });
            } else {
                // App-scheme URLs return null right away, skipping both the empty response and the
                // superclass.
                if (url.startsWith("naverapp:") == true || url.startsWith("naversearchapp:") == true) {
                    final StringBuffer urlBuffer = new StringBuffer(url);

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            processUrl(urlBuffer);
                        }
                    });

                    return null;
                }

                if (UriActionRunner.isLoadableUriByWebView(url) == false) {
                    Activity activity = (Activity) view.getContext();
                    UriActionRunner.launchByUri(activity, url);
                } else {
                    final StringBuffer urlBuffer = new StringBuffer(url);

                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            processUrl(urlBuffer);
                        }
                    });
                }
            }

            // the app-scheme page itself is answered with an empty response
            if (url.startsWith("http://m.naver.com/naverapp/") == true || url.startsWith("https://m.naver.com/naverapp/") == true) {
                // interceptedUrl is cleared whether the response is built or throws.
                try {
                    InputStream is = new ByteArrayInputStream("".getBytes());
                    WebResourceResponseEx response = new WebResourceResponseEx("text/plain", "utf-8", is);
                    interceptedUrl = null;
                    return response;
                } catch (Throwable e) {
                    e.printStackTrace();
                    interceptedUrl = null;
                }
            }
        }

        // Every other request falls to the superclass, whose result, null included, is returned as
        // it is.
        WebResourceResponseEx superResponse = super.shouldInterceptRequest(view, request);
        WebResourceResponseEx response = null;

        if (superResponse != null) {
            response = superResponse;
        }

        return response;
    }

}
