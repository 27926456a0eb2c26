/*
 * Hosts the in-app browser page. It extends the web view fragment base and supplies the toolbars,
 * title bar, gesture overlay and body layout that the base asks for. It wires plugins, JavaScript
 * bridges, download, video, history and login handling onto the web view, and it reacts to the
 * engine's page callbacks. Work that cannot run at once, such as loads, reloads and history steps
 * requested while paused or during a login, is queued in pendingItems and drained in order by
 * processPendingItems at the end of onResume. The order of calls matters: onAttach builds
 * listeners and plugins before any view exists, onCreatedWebViewLayout wires the web view, and
 * onResume replays the queue.
 */
package com.nhn.android.search.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebIconDatabase;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.naver.voicewriter.component.VoiceWriterActivity;
import com.naver.voicewriter.uri.JavascriptUrls;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.inappwebview.fragment.RendererCrashManager;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPopUpWindowListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.android.inappwebview.listeners.OnScreenChangeListener;
import com.nhn.android.inappwebview.listeners.OnScriptWindowListener;
import com.nhn.android.inappwebview.listeners.OnUserClickListener;
import com.nhn.android.inappwebview.listeners.OnVisitedHistoryListener;
import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;
import com.nhn.android.inappwebview.listeners.OnWillStartNewWindowListener;
import com.nhn.android.inappwebview.listeners.ToolbarHideTrigger;
import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.browser.bridge.FingerprintBridge;
import com.nhn.android.search.browser.bridge.InAppBrowserBridge;
import com.nhn.android.search.browser.bridge.PhoneInfoBridge;
import com.nhn.android.search.browser.bridge.StatusBarBridge;
import com.nhn.android.search.browser.dialog.HttpAuthDialog;
import com.nhn.android.search.browser.dialog.SslErrorDialog;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.android.search.browser.language.LanguageGuideLayout;
import com.nhn.android.search.browser.language.TranslationManager;
import com.nhn.android.search.browser.language.dictionary.ToolTipBalloon;
import com.nhn.android.search.browser.menu.PanelGuideView;
import com.nhn.android.search.browser.menu.WebContextMenuHelper;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.menu.common.MenuClickListener;
import com.nhn.android.search.browser.menu.common.MenuType;
import com.nhn.android.search.download.manager.DownloadManagerActivity;
import com.nhn.android.search.ui.home.ShortcutHelper;
import com.nhn.android.search.browser.menu.moremenu.MoreMenuController;
import com.nhn.android.search.browser.menu.toolbar.BrowserToolbar;
import com.nhn.android.search.browser.menu.toolbar.OnWebToolbarHideListener;
import com.nhn.android.search.browser.menu.toolbar.ToolbarCallbacks;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager2;
import com.nhn.android.search.browser.plugin.AddShortcutPlugin;
import com.nhn.android.search.browser.plugin.AppInstalledPlugin;
import com.nhn.android.search.browser.plugin.AppListPlugin;
import com.nhn.android.search.browser.plugin.AppManagerPlugin;
import com.nhn.android.search.browser.plugin.AsidePlugin;
import com.nhn.android.search.browser.plugin.BookmarkPlugin;
import com.nhn.android.search.browser.plugin.CapturePlugin;
import com.nhn.android.search.browser.plugin.CashBeePlugin;
import com.nhn.android.search.browser.plugin.ClipboardPlugin;
import com.nhn.android.search.browser.plugin.CloseWindowPlugin;
import com.nhn.android.search.browser.plugin.ContactAddPlugin;
import com.nhn.android.search.browser.plugin.FavoriteSitePlugin;
import com.nhn.android.search.browser.plugin.FloatingToolbarPlugin;
import com.nhn.android.search.browser.plugin.FullscreenPlugin;
import com.nhn.android.search.browser.plugin.ImageDownloadPlugin;
import com.nhn.android.search.browser.plugin.MapPlugin;
import com.nhn.android.search.browser.plugin.MenuPlugin;
import com.nhn.android.search.browser.plugin.MySectionPlugin;
import com.nhn.android.search.browser.plugin.NaverIPlugin;
import com.nhn.android.search.browser.plugin.NaverLabPlugin;
import com.nhn.android.search.browser.plugin.NetworkTypePlugin;
import com.nhn.android.search.browser.plugin.NotiSettingPlugin;
import com.nhn.android.search.browser.plugin.PayGPlugin;
import com.nhn.android.search.browser.plugin.PhoneNumberPlugin;
import com.nhn.android.search.browser.plugin.PhotoUploadPlugin;
import com.nhn.android.search.browser.plugin.ProfileUpdatePlugin;
import com.nhn.android.search.browser.plugin.PushParamPlugin;
import com.nhn.android.search.browser.plugin.ScreenOnPlugin;
import com.nhn.android.search.browser.plugin.SettingsPlugin;
import com.nhn.android.search.browser.plugin.SetupHomePlugin;
import com.nhn.android.search.browser.plugin.SlideWindowPlugin;
import com.nhn.android.search.browser.plugin.ToolbarFixPlugin;
import com.nhn.android.search.browser.plugin.TranslationPlugin;
import com.nhn.android.search.browser.slidewebview.SlideWebViewFragment;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;
import com.nhn.android.search.cachbee.CashBeeManager;
import com.nhn.android.search.cachbee.CashBeeWebBridge;
import com.nhn.android.search.crashreport.AbstractReportSender;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.crashreport.NativeCrashHandler;
import com.nhn.android.search.crashreport.NativeError;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.history.SearchHistoryItem;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.LabStatLogger;
import com.nhn.android.search.lab.feature.datasaver.DataSaverFeature;
import com.nhn.android.search.lab.feature.datasaver.DataSaverManager;
import com.nhn.android.search.lab.feature.imageonoff.ImageOnOffFeature;
import com.nhn.android.search.lab.feature.effect.EffectScriptInjector;
import com.nhn.android.search.lab.feature.effect.EffectWebPlugin;
import com.nhn.android.search.lab.feature.gesture.GestureListener;
import com.nhn.android.search.lab.feature.gesture.GestureManager;
import com.nhn.android.search.lab.feature.hack.HackFeature;
import com.nhn.android.search.lab.feature.mysection.MySectionAddPopup;
import com.nhn.android.search.lab.feature.toolbar.ToolbarEditDialog;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.LogKeys;
import com.nhn.android.search.lab.logging.ToolbarInvitePopupLog;
import com.nhn.android.search.location.LocationUtils;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.shortcut.AddBookmarkActivity;
import com.nhn.android.search.shortcut.FavoriteSiteActivity;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.SearchCountLog;
import com.nhn.android.search.stats.StatsLogUrlBuilder;
import com.nhn.android.search.stats.abroadlogging.AbroadInfo;
import com.nhn.android.search.stats.abroadlogging.KeywordHistoryScriptLoader;
import com.nhn.android.search.stats.abroadlogging.SearchKeywordHistoryInterface;
import com.nhn.android.search.stats.cufeed.CufeedBrowsingLogger;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.common.StateListener;
import com.nhn.android.search.ui.control.urlinput.URLInputActivity;
import com.nhn.android.search.ui.control.urlinput.URLInputWindow;
import com.nhn.android.search.ui.control.urlinput.history.UrlHistoryStore;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.JsPromptResult;
import com.nhn.webkit.JsResult;
import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.UrlHelper;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebResourceRequest;
import com.nhn.webkit.WebResourceResponseEx;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;
import com.nhncorp.nelo2.android.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InAppBrowserFragment extends InAppWebViewFragment implements OnGeoLocationAgreementListener,
        OnNaverLoginRequestHandler, OnProgessChangedListener, OnReceivedPageInfoListener, OnScreenChangeListener,
        OnVisitedHistoryListener, OnWillStartNewWindowListener, InAppBrowserBridge.OgTagListener,
        ToolbarCallbacks.TouchEventListener, ToolbarCallbacks.KeyEventListener, StateListener {
    /**
     * Whether enlarged text is on. The field is static, so every instance shares it. onCreateView
     * reloads it from preferences, and onResume compares it with the web view's current zoom to
     * decide whether to reapply the zoom and refresh the page.
     */
    public static boolean textZoom = false;
    /**
     * Last applied multiple-window setting. It is only read on devices flagged by isFixInKK, so
     * onResume can reapply the setting only when the stored preference has changed since.
     */
    public boolean multipleWindowsEnabled = true;

    protected boolean initialized = false;

    protected BrowserToolbar topToolbar = null;
    protected BrowserToolbar bottomToolbar = null;
    protected MenuClickListener menuClickListener = null;
    protected ToolbarFixPlugin toolbarFixPlugin = null;
    CapturePlugin capturePlugin = null;
    protected DownloadWebListener downloadListener = null;
    WebContextMenuHelper contextMenuHandler = null;
    VideoCustomViewController videoCustomView = null;

    /**
     * URL of the load now in progress, set in onPageStarted. The history, icon, title and
     * touch-icon callbacks record against this value rather than the web view's own URL, and it is
     * the URL saved for crash reports.
     */
    protected String currentUrl = null;
    public OnWebToolbarHideListener toolbarHideListener = null;
    /**
     * Last finished URL. It restores the title bar text when the user acts on an SSL error dialog;
     * skipNextUrlSave keeps one finished page out of it.
     */
    protected String lastPageUrl = null;
    /**
     * Set by the SSL error callback so that the next onPageFinished leaves lastPageUrl unchanged.
     * onPageStarted clears it, so it only affects a finish that arrives without a new start in
     * between.
     */
    protected boolean skipNextUrlSave = false;

    public Intent initialIntent;

    protected PhotoUploadPlugin photoUploadPlugin;
    SlideWindowPlugin slideWindowPlugin;
    MenuPlugin menuPlugin;

    /**
     * Extra arguments handed in by the host. When present, loadUrlWithPending passes them to the
     * photo upload plugin and restoreSavedPage loads the first queued URL.
     */
    public Bundle pendingBundle;
    public boolean pageCacheEnabled;
    protected InAppBrowserBridge jsBridge;

    /**
     * Open Graph title, URL and description reported by the page script through onOgTag.
     * onPageStarted clears all three, so values from the previous page are never shared or
     * bookmarked with a new one.
     */
    protected String pageTitle;
    protected String pageUrl;
    protected String pageDescription;
    protected Activity hostActivity;
    /**
     * Title and original URL from the last onReceivedTitle on an http(s) page. They serve as a
     * title fallback only while the web view's original URL still equals lastOriginalUrl.
     */
    protected String lastPageTitle;
    protected String lastOriginalUrl;
    private BrowserTitleBar urlToolbar;
    /**
     * Set when the engine title bar was hidden for a fixed-toolbar page or when edit mode is
     * switched off. setSelectAll(false) restores the extra bar only while this is set, and clears
     * it.
     */
    private boolean toolbarHidden;
    /**
     * On Lollipop and later, onProgressChanged defers the toolbar reset for a new load to
     * onPageStarted through this flag; reaching 100 percent clears it.
     */
    protected boolean pendingToolbarReset;
    private TouchInterceptLayout bodyLayout;
    protected Handler uiHandler;

    protected TranslationManager dictionaryManager;
    protected TranslationPlugin languagePlugin;
    protected EffectScriptInjector effectManager;
    /**
     * True when a page finished while the effect feature was off, so onResume applies the effect
     * script once the feature is on.
     */
    protected boolean effectPending;

    /**
     * Set for slide fragments that need the KitKat handling. When set, no translation manager is
     * created, and showMoreMenu then reports translate and dictionary as available.
     */
    protected boolean dictionaryDisabled;

    FingerprintBridge fingerprintBridge;
    private CashBeeWebBridge cashBeeSession;
    private CashBeeManager cashBeeManager;

    private GestureOverlayView gestureOverlay;

    private OnWebViewScrollChangedListener scrollListener;

    private CufeedBrowsingLogger cufeedLogger;
    protected MySectionPlugin mySectionPlugin;

    private PanelGuideView onlinkPopup;
    /**
     * Set by the first ACTION_DOWN after the last navigation. shouldOverrideUrlLoading uses it to
     * hide the on-link guide popup only after a navigation that follows a touch, then clears it.
     */
    private boolean userTouched;

    private OnPopUpWindowListener popUpWindowListener;

    /**
     * Maps a recognized gesture name to a browser action and logs a click code for each one. Names
     * the manager cannot resolve are ignored, and nothing runs once the web view is gone.
     */
    private GestureListener gestureListener = new GestureListener() {
        @Override
        public void onGesture(String name) {
            if (mWebView != null) {
                GestureManager.ITEMS items = GestureManager.getInstance().findItemByName(name);

                if (items != null) {
                    switch (items) {
                    case BACK:
                        // With no history left, the back gesture closes the hosting activity
                        // instead of staying on the page.
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            getActivity().finish();
                        }

                        NClickTracker.getInstance().sendClick("mtn_skt.prev");
                        break;

                    case FOWARD:
                        if (mWebView.canGoForward()) {
                            mWebView.goForward();
                        }

                        NClickTracker.getInstance().sendClick("mtn_skt.next");
                        break;

                    case PAGE_UP:
                        // The scroll is posted to the view's queue, so it runs after any layout
                        // pass that is already pending.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.getThis().scrollTo(0, 0);
                            }
                        });
                        NClickTracker.getInstance().sendClick("mtn_skt.top");
                        break;

                    case PAGE_DOWN:
                        if (mWebView != null) {
                            // The maximum scroll is read now, and the posted runnable scrolls to
                            // that captured value even if the page grows before it runs.
                            final int maxScroll = mWebView.getMaxScroll();
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.getThis().scrollTo(0, maxScroll);
                                }
                            });
                        }

                        NClickTracker.getInstance().sendClick("mtn_skt.bottom");
                        break;

                    case GO_HOME:
                        MainNavigator.goToHomeFirstPanel(getActivity());
                        NClickTracker.getInstance().sendClick("mtn_skt.home");
                        break;

                    case GESTURE_OPENPAGE: {
                        FragmentActivity activity = getActivity();

                        // Only the browser activity has the page controller. Any other host gets a
                        // short toast, and a null activity gets only the click log.
                        if (activity != null && activity instanceof InAppBrowserActivity) {
                            ((InAppBrowserActivity) activity).showController(true);
                        } else if (activity != null) {
                            Toast.makeText(activity,
                                    "\ud604\uc7ac \ud654\uba74\uc5d0\uc11c\ub294 \uc811\uadfc\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.",
                                    Toast.LENGTH_SHORT).show();
                        }

                        NClickTracker.getInstance().sendClick("mtn_skt.newpage");
                        break;
                    }

                    case GESTURE_INPUT_URL: {
                        String lastUrl = null;

                        if (urlToolbar != null) {
                            lastUrl = urlToolbar.getLastUrl();
                        }

                        // Opens the URL input screen prefilled with the title bar's last URL, or
                        // with an empty string when there is none. Request code 9101 matches the
                        // URL input branch of onActivityResult.
                        Intent intent = new Intent(getActivity(), URLInputActivity.class);

                        if (TextUtils.isEmpty(lastUrl)) {
                            lastUrl = "";
                        }

                        intent.putExtra("inputUrl", lastUrl);
                        getActivity().startActivityForResult(intent, 9101);
                        NClickTracker.getInstance().sendClick("mtn_skt.url");
                        break;
                    }

                    default:
                        break;
                    }
                }
            }
        }
    };
    /**
     * Registered with the shared custom toolbar data in getTailView and removed in onDestroy, so
     * both toolbars reload their menus whenever that data changes.
     */
    private CustomToolbarData.OnChangeListener toolbarRefreshListener;
    /**
     * Limits reportBrowserError to one report per page load; onPageStarted clears it.
     */
    private boolean crashReported;

    public InAppBrowserFragment() {
    }

    /**
     * Builds the URL plugin chain. shouldOverrideUrlLoading and onWillStartNewWindow walk it in
     * this order and stop at the first plugin that handles a URL, so earlier entries win when
     * their patterns overlap. The fullscreen and floating toolbar plugins receive
     * toolbarHideListener, so initToolbars must have run first, as it does in onAttach. The
     * plugins kept in fields are the ones that other methods call directly.
     */
    private void initPlugins() {
        mPlugInList.add(new ProfileUpdatePlugin(this));
        mPlugInList.add(new CloseWindowPlugin(this));

        languagePlugin = new TranslationPlugin(this);
        mPlugInList.add(languagePlugin);

        mPlugInList.add(new CashBeePlugin(this));
        mPlugInList.add(new ScreenOnPlugin(this));

        menuPlugin = new MenuPlugin(this);
        mPlugInList.add(menuPlugin);
        mPlugInList.add(new NotiSettingPlugin(this));

        mPlugInList.add(new PushParamPlugin(this));
        photoUploadPlugin = new PhotoUploadPlugin(this);
        mPlugInList.add(photoUploadPlugin);
        mPlugInList.add(new AddShortcutPlugin(this));
        mPlugInList.add(new MapPlugin(this));
        mPlugInList.add(new ContactAddPlugin(this));

        slideWindowPlugin = new SlideWindowPlugin(this);
        mPlugInList.add(slideWindowPlugin);

        mPlugInList.add(new ImageDownloadPlugin(this));
        mPlugInList.add(new NetworkTypePlugin(this));
        mPlugInList.add(new AppListPlugin(this));
        mPlugInList.add(new AppInstalledPlugin(this));
        mPlugInList.add(new AppManagerPlugin(this));
        mPlugInList.add(new SettingsPlugin(this));
        mPlugInList.add(new NaverLabPlugin(getActivity()));
        mPlugInList.add(new PhoneNumberPlugin(this));
        mPlugInList.add(new BookmarkPlugin(this));
        mPlugInList.add(new PayGPlugin(this));
        mPlugInList.add(new SetupHomePlugin(this));
        mPlugInList.add(new FavoriteSitePlugin(this));
        mPlugInList.add(new SettingsPlugin(this));
        mPlugInList.add(new ClipboardPlugin(this));
        mPlugInList.add(new FullscreenPlugin(this, this.toolbarHideListener));
        mPlugInList.add(new FloatingToolbarPlugin(this, this.toolbarHideListener));
        mySectionPlugin = new MySectionPlugin(this);
        mPlugInList.add(mySectionPlugin);
        mPlugInList.add(new AsidePlugin(this));
        mPlugInList.add(new EffectWebPlugin(this));
        mPlugInList.add(new NaverIPlugin(this));
    }

    /**
     * Pushes currentUrl into the title bar; this does nothing while the title bar has not been
     * created.
     */
    private void refreshUrlText() {
        updateUrlText(currentUrl);

    }

    /**
     * Key events reach onKey only when the host activity is a toolbar controller; other hosts
     * never call it.
     */
    private void registerKeyListener() {
        if (getActivity() instanceof ToolbarCallbacks.ToolbarController) {
            ((ToolbarCallbacks.ToolbarController) getActivity()).setKeyListener(this);
        }

    }

    /**
     * Touch events reach onTouch, and so set userTouched, only through a host activity that is a
     * toolbar controller.
     */
    private void registerTouchListener() {
        if (getActivity() instanceof ToolbarCallbacks.ToolbarController) {
            ((ToolbarCallbacks.ToolbarController) getActivity()).setTouchListener(this);
        }

    }

    private void showActivityToolbar() {
        if (getActivity() instanceof ToolbarCallbacks.ToolbarController) {
            ((ToolbarCallbacks.ToolbarController) getActivity()).showToolbar();
        }

    }

    private void hideActivityToolbar() {
        if (getActivity() instanceof ToolbarCallbacks.ToolbarController) {
            ((ToolbarCallbacks.ToolbarController) getActivity()).hideToolbar();
        }

    }

    /**
     * Where to return after the login dialog. It holds either a URL to load, with step set to -1,
     * or a back-forward index, with url set to null. goBackOnCancel makes a cancelled login queue
     * a back step.
     */
    protected static class LoginPending {
        public final String url;
        public final boolean goBackOnCancel;
        public final int step;

        public LoginPending(int step, boolean goBackOnCancel) {
            this.step = step;
            this.goBackOnCancel = goBackOnCancel;
            this.url = null;
        }

        public LoginPending(String url, boolean goBackOnCancel) {
            this.url = url;
            this.goBackOnCancel = goBackOnCancel;
            this.step = -1;
        }
    }

    /**
     * Non-null while a login dialog started here is open. onRequestLogin returns early while it is
     * set, so a second request opens no second dialog, and the 9001 result clears it.
     */
    protected LoginPending pendingLogin = null;
    /**
     * Where to go after a logout, set by onRequestLogout. Null means reload the current service
     * page instead.
     */
    private String loginTargetUrl = null;

    protected void clearSavedUrl() {
        NativeCrashHandler.removeSavedUrl();
    }

    /**
     * Reacts to global login changes. On login success, a service page is refreshed unless a login
     * started here is pending, because the 9001 result handles that case. On logout, a redirect
     * target on a trusted host sends the user to the main screen; any other target is loaded, or
     * queued while paused so that onResume loads it. Without a target, a service page is reloaded,
     * or a refresh is queued while paused.
     */
    LoginEventListener loginListener = new LoginEventListener() {
        @Override
        public void onLoginEvent(int event, String subCategory) {
            switch (event) {
            case LoginManager.EVENT_LOGIN:
                if (subCategory.equals("success")) {
                    if (ServiceUrls.isServiceUrl(mWebView.getUrl()) && pendingLogin == null) {
                        addPendingItem(PendingItem.PendingType.TYPE_REFRESH);
                    }

                }

                break;

            case LoginManager.EVENT_LOGOUT:
                if (getLoginTargetUrl() != null) {
                    if (ServiceUrls.isTrustedHost(getLoginTargetUrl())) {
                        MainNavigator.goToMain(getActivity());

                    } else {
                        if (mActivityInPause) {
                            addPendingUrl(getLoginTargetUrl());

                        } else {
                            mWebView.loadUrl(getLoginTargetUrl());
                        }

                    }

                } else {
                    if (ServiceUrls.isServiceUrl(mWebView.getUrl())) {
                        if (mActivityInPause) {
                            addPendingItem(PendingItem.PendingType.TYPE_REFRESH);

                        } else {
                            mWebView.reload();
                        }

                    }

                }

                break;

            default:
                break;
            }

        }
    };

    /**
     * Must run before initPlugins, which hands toolbarHideListener to two plugins; onAttach keeps
     * that order.
     */
    public void initToolbars(Activity activity) {
        menuClickListener = new MenuClickListener(activity);
        toolbarHideListener = new OnWebToolbarHideListener(activity);
    }

    /**
     * Rebuilds the URL without the cmd, menuCode and menuTitle parameters and keeps all others in
     * their order. Each kept name gets only its first value, because getQueryParameter returns
     * one. Example: p?cmd=onlink&menuCode=A&x=1&x=2 becomes p?x=1. Null input gives null.
     */
    private String stripMenuParams(Uri originalUrl) {
        String newUrl = null;

        if (originalUrl == null) {
            newUrl = null;

        } else {
            Set<String> paramNames = originalUrl.getQueryParameterNames();
            Uri.Builder builder = originalUrl.buildUpon().clearQuery();

            for (String param : paramNames) {
                if (!"cmd".equals(param) && !"menuCode".equals(param) && !"menuTitle".equals(param)) {
                    String value = originalUrl.getQueryParameter(param);
                    builder.appendQueryParameter(param, value);
                }

            }

            newUrl = builder.toString();
        }

        return newUrl;
    }

    /**
     * Returns true and starts a login when the URL is a login page, or when it needs login while
     * the user is signed out. A null URL and every other case return false. The URL is passed as
     * the return target, and login pages are flagged so that onRequestLogin opens the dialog even
     * for a signed-in user.
     */
    private boolean requestLoginIfNeeded(String url, int loginAction) {
        boolean loginRequired = false;

        // 로그인이 안되어있으면 로그인 창으로 보내야 함

        if (url == null
                || (!UrlHelper.isNaverLogin(url) && (LoginManager.getInstance().isLoggedIn() || !UrlHelper
                        .isLoginRequiredNaverService(url)))) {
        } else {
            loginRequired = true;
            onRequestLogin(url, loginRequired, UrlHelper.isNaverLogin(url));

        }

        return loginRequired;
    }

    /**
     * Sends at most one script error report per page load. The report runs on the UI thread, and
     * any failure there is only printed, so detection never interrupts page loading. The flag is
     * set before the activity check, so a report skipped for lack of an activity still uses up
     * this page's one report.
     */
    private void reportBrowserError(final String title, final String desc, final String extra) {
        if (!crashReported) {
            crashReported = true;

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CrashReporter.getInstance(getActivity()).reportJsError(title, desc,
                                    mWebView != null ? mWebView.getUrl() : null, extra);
                            LabStatLogger.log(LogKeys.HACK_DETECTED);
                            // With the lab's hack check on, the user is taken home, where its banner
                            // warns of the page.
                            if (FeatureLabManager.getInstance().isTurnedOn("HACK")) {
                                Bundle extras = new Bundle();
                                extras.putBoolean("extra_hack_detected", true);
                                MainNavigator.goToMainWithExtras(getActivity(), extras);
                            }

                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * One queued browser action. processPendingItems reads only the field that matches its type:
     * url for TYPE_URL, stepIndex for TYPE_GO_BYSTEP and action for TYPE_RUNNER.
     */
    static class PendingItem {
        enum PendingType {
            TYPE_URL, TYPE_REFRESH, TYPE_GOBACK, TYPE_GO_BYSTEP, TYPE_RUNNER
        }

        public PendingType type = PendingType.TYPE_URL;
        public String url = "";
        public int stepIndex = 0;
        public Runnable action;
    }

    /**
     * FIFO queue drained by processPendingItems. It is a Vector, so each add and remove is
     * synchronized per call.
     */
    Vector<PendingItem> pendingItems = new Vector<PendingItem>();

    /**
     * Queues a relative history move, where negative values go back; onActivityResult builds one
     * from a login return.
     */
    public void addPendingGoByStep(int step) {
        PendingItem item = new PendingItem();
        item.type = PendingItem.PendingType.TYPE_GO_BYSTEP;
        item.stepIndex = step;
        pendingItems.add(item);
    }

    public void addPendingUrl(String url) {
        PendingItem item = new PendingItem();
        item.type = PendingItem.PendingType.TYPE_URL;
        item.url = url;
        pendingItems.add(item);
    }

    void addPendingItem(PendingItem.PendingType type) {
        addPendingItem(type, null);
    }

    void addPendingItem(PendingItem.PendingType type, Runnable action) {
        PendingItem item = new PendingItem();
        item.type = type;
        item.action = action;
        pendingItems.add(item);
    }

    /**
     * Forwards the user's choice, together with the chrome client, to the browser manager. When no
     * manager exists, the choice is dropped.
     */
    private void handleLocationAgreement(boolean enable) {
        if (BrowserManager.getInstance() != null) {
            BrowserManager.getInstance().requestAgreement(getActivity(), enable, mWebChromeClient, null);
        }

    }

    /**
     * Handles the location consent dialog. Agreeing while device location is off leads to a second
     * dialog that offers the system settings. Cancelling that second dialog still grants consent
     * but reports that device location is off. Agreeing with location on stores the agreement
     * preference and grants it; declining refuses it.
     */
    DialogInterface.OnClickListener locationAgreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (!LocationUtils.isLocationServiceEnabled(getActivity())) {
                    Activity activity = getActivity();

                    // Falls back to the activity captured at attach time when the fragment is
                    // detached.
                    if (activity == null) {
                        activity = hostActivity;
                    }

                    if (activity != null) {
                        AlertDialog.Builder builder = DialogManager.createLocationSettingDialog(activity,
                                locationSettingListener, locationSettingListener);
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handleLocationAgreement(true);
                                NLocationManager.getInstance(getActivity()).onDeviceLocationDisabled();
                            }
                        });
                        builder.setOnKeyListener(DialogManager.SearchKeyIgnoreListener.getInstnace());
                        builder.show();
                    }

                } else {
                    AppPreferences.getInstance().set("keyLocationAgreeSetCheck", Boolean.valueOf(true));
                    handleLocationAgreement(true);
                }

                break;

            case DialogInterface.BUTTON_NEGATIVE:
                handleLocationAgreement(false);
                break;

            default:
                break;
            }

        }

    };

    /**
     * Handles the device location settings dialog. Declining refuses consent and reports that
     * location is off. Accepting opens the system location settings with request code 27, and the
     * case 27 branch of onActivityResult grants or refuses consent by the state it finds on
     * return.
     */
    DialogInterface.OnClickListener locationSettingListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                handleLocationAgreement(false);
                NLocationManager.getInstance(getActivity()).onDeviceLocationDisabled();
                break;

            case DialogInterface.BUTTON_POSITIVE: {
                Activity activity = getActivity();

                if (activity != null && !activity.isFinishing()) {
                    activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 27);
                }

                break;
            }

            default:
                break;
            }

        }

    };

    /**
     * Returns false only when location use is already agreed, which lets the caller go on.
     * Otherwise it shows the consent dialog and returns true, including when the activity is
     * finishing and no dialog can be shown. Cancelling the dialog refuses consent.
     */
    @Override
    public boolean onRequestLocationAgreement(String pageUrl) {
        if (AppPreferences.getInstance().isLocationAgreed() == false) {
            Activity activity = getActivity();

            if (activity != null && activity.isFinishing() != true) {
                AlertDialog.Builder builder = DialogManager.createLocationAgreeDialog(activity,
                        "\uc774 \ud398\uc774\uc9c0", locationAgreeListener, locationAgreeListener);

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BrowserManager.getInstance().requestAgreement(getActivity(), false, mWebChromeClient, null);
                    }

                });
                builder.setOnKeyListener(DialogManager.SearchKeyIgnoreListener.getInstnace());
                builder.show();
                return true;
            }

            return true;
        }

        return false;
    }

    /**
     * Clears find-in-page highlights and ends the host's action mode on either kind of browser
     * activity; other hosts only get their highlights cleared.
     */
    @SuppressLint("NewApi")
    public void clearSearchState(WebView webView) {
        if (webView != null) {
            webView.clearMatches();
        }

        FragmentActivity activity = getActivity();

        if (activity != null) {
            if (activity instanceof InAppBrowserActivity) {
                ActionMode actionMode = ((InAppBrowserActivity) activity).getActionMode();

                if (actionMode != null) {
                    actionMode.finish();
                }

            } else if (activity instanceof SlideWindowActivity) {
                ActionMode actionMode = ((SlideWindowActivity) activity).getActionMode();

                if (actionMode != null) {
                    actionMode.finish();
                }

            }

        }

    }

    protected void saveCrashUrl(String url) {
        NativeCrashHandler.getInstance().saveUrl(currentUrl);
    }

    /**
     * Reached through the JavaScript bridge registered as inappbrowser after injectOgTagScript
     * runs. Title and description are stripped of markup, and a failure while doing so leaves that
     * field null. The URL is kept only for http or https, so a relative or other-scheme value
     * falls back to the web view URL when sharing.
     */
    @Override
    public void onOgTag(String title, String url, String description) {
        try {
            pageTitle = Html.fromHtml(title).toString();

        } catch (Exception e) {
            pageTitle = null;
        }

        try {
            pageDescription = Html.fromHtml(description).toString();

        } catch (Exception e) {
            pageDescription = null;
        }

        if ((url != null) && (url.startsWith("http://") || url.startsWith("https://"))) {
            pageUrl = url;

        } else {
            pageUrl = null;
        }

    }

    public void enableOptionsMenu() {
        setHasOptionsMenu(true);
    }

    private void updateUrlText(String url) {
        if (urlToolbar != null) {
            urlToolbar.setUrlText(url);
        }

    }

    /**
     * Used for new windows. It returns true after requesting login for a login page, or for a
     * login-only page while signed out. For a login page, the target page from its parameters
     * becomes the return URL; otherwise null is passed, so onRequestLogin records the current
     * history index instead.
     */
    private boolean requestLoginForUrl(String url) {
        boolean result = false;

        if (url != null) {
            if (UrlHelper.isNaverLogin(url)
                    || (!LoginManager.getInstance().isLoggedIn() && UrlHelper.isLoginRequiredNaverService(url))) {
                result = true;
                boolean isNaverLogin = UrlHelper.isNaverLogin(url);

                String targetPage = null;

                if (isNaverLogin) {
                    targetPage = UrlHelper.getNaverLoginTargetPage(url);
                }

                onRequestLogin(targetPage, false, isNaverLogin);
            }

        }

        return result;
    }

    /**
     * Shares the page, preferring Open Graph data. Title order: the og title, then the web view
     * title, then lastPageTitle if the original URL still matches, else an empty string. URL
     * order: the og URL, then the web view URL; without either, nothing is shared. The description
     * is sent only when the host ends with the checked domain suffix. A URL without a host throws
     * inside the try and is shared without a description.
     */
    public void shareCurrentPage(boolean includeDesc) {
        String title = !TextUtils.isEmpty(pageTitle) ? pageTitle : mWebView
                .getTitle();

        if (TextUtils.isEmpty(title)) {
            String urlForTitle = mWebView.getOriginalUrl();

            if (urlForTitle != null && lastOriginalUrl != null && lastPageTitle != null
                    && TextUtils.equals(urlForTitle, lastOriginalUrl)) {
                title = lastPageTitle;

            } else {
                title = "";
            }

        }

        String url = !TextUtils.isEmpty(pageUrl) ? pageUrl : mWebView.getUrl();

        if (!TextUtils.isEmpty(url) && getActivity() != null) {
            String description = null;

            try {
                boolean naverDomain = Uri.parse(url).getHost().endsWith(".naver.com");

                if (naverDomain) {
                    description = pageDescription;
                }

            } catch (Throwable t) {
            }

            PageShareHelper.sharePage(hostActivity, title, url, description, includeDesc);
        }

    }

    /**
     * True only when the URL starts with one of the two listed prefixes; onPageStarted leaves the
     * toolbar state untouched for such URLs.
     */
    private boolean isCcOrCrUrl(String url) {
        return TextUtils.indexOf(url, "http://cc.naver.com") == 0
                || TextUtils.indexOf(url, "http://cr.naver.com") == 0;

    }

    /**
     * While gestures are enabled, passes true to the overlay update for the three listed page
     * paths, which also show a toast, and false for every other URL. Nothing changes while
     * gestures are off.
     */
    private void updateGestureForUrl(String url) {
        if (GestureManager.getInstance().isGestureEnabled()) {
            if (url.indexOf("m.hanja.naver.com/html/mobile/hanja_writing.html") >= 0
                    || url.indexOf("m.cndic.naver.com/html/writing.html") >= 0
                    || url.indexOf("m.jpdic.naver.com/ime.nhn") >= 0) {
                GestureManager.getInstance().updateOverlay(gestureOverlay, true);
                Toast.makeText(getActivity(), "현재 페이지에서는 제스처 기능이 차단됩니다.", Toast.LENGTH_SHORT).show();

            } else {
                GestureManager.getInstance().updateOverlay(gestureOverlay, false);
            }

        }

    }

    /**
     * Sends one SSL error log line built as query parameters. It holds the primary error code, a
     * flag when a plugin handled the last URL, the encoded failing URL and the referring page when
     * present, and a JSON summary of the certificate's subject, issuer and validity dates.
     * Certificate fields are filled in until the first failure; a missing certificate leaves the
     * JSON object empty.
     */
    protected void logSslError(boolean pluginUrl, SslError sslError, String referer) {
        if (sslError != null) {
            String targetUrl = sslError.getUrl();
            StringBuilder builder = new StringBuilder();
            builder.append("asec=").append(sslError.getPrimaryError());

            if (pluginUrl) {
                builder.append("&ases=true");
            }

            if (!TextUtils.isEmpty(targetUrl)) {
                builder.append("&aseu=").append(AbroadInfo.Encoder.encodeUrl(targetUrl));
            }

            if (!TextUtils.isEmpty(referer)) {
                builder.append("&asepu=").append(AbroadInfo.Encoder.encodeUrl(referer));
            }

            SslCertificate cert = sslError.getCertificate();
            JSONObject jsonObj = new JSONObject();

            try {
                SslCertificate.DName issuedTo = cert.getIssuedTo();

                if (issuedTo != null) {
                    jsonObj.put("issuedTo CName", issuedTo.getCName());
                    jsonObj.put("issuedTo OName", issuedTo.getOName());
                    jsonObj.put("issuedTo UName", issuedTo.getUName());
                }

                SslCertificate.DName issuedByDName = cert.getIssuedBy();

                if (issuedByDName != null) {
                    jsonObj.put("issuedBy CName", issuedByDName.getCName());
                    jsonObj.put("issuedBy OName", issuedByDName.getOName());
                    jsonObj.put("issuedBy UName", issuedByDName.getUName());
                }

                jsonObj.put("getValidNotBeforeDate : ", cert.getValidNotBeforeDate());
                jsonObj.put("getValidNotAfterDate : ", cert.getValidNotAfterDate());

            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(jsonObj.toString())) {
                builder.append("&asecf=").append(AbroadInfo.Encoder.encodeUrl(jsonObj.toString()));
            }

            StatsLogUrlBuilder.sendLog("sslinapp", builder.toString());
        }

    }

    /**
     * Detects an on-link URL, meaning cmd=onlink with a non-empty menuCode. When the matching
     * panel exists but is not visible, the menu parameters are stripped and the guide popup is
     * created or updated for the panel. Every other URL comes back unchanged. Failures are
     * swallowed, so a parsing error still returns a usable URL.
     */
    private String resolveOnlinkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        try {
            Uri parsed = Uri.parse(url);
            String cmd = parsed.getQueryParameter("cmd");
            String menuCode = parsed.getQueryParameter("menuCode");
            String title = parsed.getQueryParameter("menuTitle");

            if ("onlink".equalsIgnoreCase(cmd) && !TextUtils.isEmpty(menuCode)) {
                // 온링크 발견

                PanelData panel = MenuPanelManager.getInstance().findPanel(menuCode);

                // Unknown menu codes and panels that are already shown keep the URL untouched and
                // show no guide.
                if (panel == null || panel.isVisible()) {
                    // 이미 설치됨
                    return url;
                }

                url = stripMenuParams(parsed);

                // One guide popup is reused per fragment, and later on-link URLs only replace its
                // data. onPageFinished shows or hides it.
                if (onlinkPopup == null) {
                    onlinkPopup = PanelGuideView.create(getActivity(), menuCode, title, url);

                } else {
                    onlinkPopup.updateData(menuCode, title, url);
                }

            }

        } catch (Throwable e) {
        }

        return url;
    }

    /**
     * Creates the effect injector on first use and injects its script into the current page. It is
     * called after a finish while the feature is on, or on resume when a finish happened while the
     * feature was off.
     */
    public void applyEffect() {
        if (effectManager == null) {
            effectManager = new EffectScriptInjector();
        }

        effectManager.injectScript(mWebView);
    }

    public boolean isLanguageDisabled() {
        return dictionaryDisabled;
    }

    /**
     * Clears the web view cache, passing false as the disk-files flag, then reloads the page.
     */
    public void clearCacheAndReload() {
        if (mWebView != null) {
            mWebView.clearCache(false);
            mWebView.reload();
        }

    }

    /**
     * Only acts with the custom engine on devices with the home-key full-screen issue while a
     * video custom view is showing. It shows the top toolbar and queues a relayout, which runs at
     * the next resume.
     */
    public void restoreToolbarAfterFullscreen() {
        if (WebEngine.isNaverWebView() && SystemInfo.hasFullScreenBugbyHomeKey() && videoCustomView != null
                && videoCustomView.isShowing()) {
            topToolbar.setVisibility(View.VISIBLE);
            addPendingItem(PendingItem.PendingType.TYPE_RUNNER, new Runnable() {
                @Override
                public void run() {
                    getView().requestLayout();
                }
            });
        }

    }

    /**
     * Holds 300 ms animations that move a view by its full height. Slide-in moves from one height
     * above (-1.0) down to its place; slide-out moves from its place to one height above.
     */
    class SlideAnimator {
        Animation slideInAnimation = null;
        Animation slideOutAnimation = null;
        int state = 0;
        boolean busy = false;

        public void init() {
            slideInAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            slideInAnimation.setDuration(300);
            slideInAnimation.setAnimationListener(slideInListener);
            slideOutAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            slideOutAnimation.setDuration(300);
            slideOutAnimation.setAnimationListener(slideOutListener);
        }

        Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        };

        Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        };
    }

    private SlideAnimator slideAnimator = null;

    /**
     * Ends any translation through the manager. Each dictionary helper below does nothing when no
     * manager was created, as happens when dictionaryDisabled is set.
     */
    public void hideLanguageMenu() {
        if (dictionaryManager != null) {
            dictionaryManager.finishTranslation(true, false);
        }

    }

    /**
     * Opens the translate dialog, telling the manager whether this is a slide fragment.
     */
    public void showDictionaryToolbar() {
        if (dictionaryManager != null) {
            dictionaryManager.showTranslateDialog(this instanceof SlideWebViewFragment);
        }

    }

    public void dismissDictionary() {
        if (dictionaryManager != null && dictionaryManager.isActive()) {
            dictionaryManager.stopTranslation();
        }

    }

    /**
     * Ends translation only while a tooltip is showing, so calling it with nothing on screen has
     * no effect.
     */
    public void hideDictionaryIfShown() {
        if (dictionaryManager != null && dictionaryManager.isToolTipShowing()) {
            dictionaryManager.finishTranslation(false, false);
        }

    }

    public void closeDictionaryPanel() {
        if (dictionaryManager != null) {
            dictionaryManager.clearUrls();
        }

    }

    /**
     * Resets per-page state and prepares the chrome for a new load. A login-only page while the
     * user is signed out diverts to the login dialog before anything visible changes. Otherwise it
     * updates the URL bar, applies fixed-toolbar rules, disables navigation items until the
     * finish, shows the stop button, saves the crash URL and drops the previous page's Open Graph
     * values.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.d("WebCallback", "onPageStarted " + url);
        // Allows one new error report and lets this page's finish update lastPageUrl.
        crashReported = false;
        skipNextUrlSave = false;

        // Applies the toolbar reset that onProgressChanged deferred on Lollipop and later.
        if (pendingToolbarReset) {
            toolbarHideListener.onPageLoadStart();
            pendingToolbarReset = false;
        }

        onDictionaryPageStarted(url);
        view.getThis().setKeepScreenOn(false);
        clearSearchState(view);
        currentUrl = url;

        // A login-only page while the user is signed out opens the login dialog and returns here,
        // leaving the URL bar, toolbars and crash URL unchanged. When a login is already pending,
        // onRequestLogin also returns true, so this returns as well.
        if (!LoginManager.getInstance().isLoggedIn() && UrlHelper.isLoginRequiredNaverService(url)
                && onRequestLogin(null, true, false)) {
            return;
        }

        refreshUrlText();

        // For a URL the fixed-toolbar plugin matches, the plugin decides the header; any other URL
        // resets the header offset to 0. The header is then made visible in both cases.
        if (!isCcOrCrUrl(url)) {
            boolean followedToNewWindow = toolbarFixPlugin.isMatchedURL(url);

            if (followedToNewWindow) {
                toolbarFixPlugin.execute(mWebView, url, toolbarHideListener);

            } else {
                toolbarHideListener.setHeaderOffset(0);
            }

            toolbarHideListener.setHeaderVisibility(View.VISIBLE);

            // With the custom engine, a fixed-toolbar match in mode 0 hides the engine title bar;
            // toolbarHidden lets setSelectAll restore it later.
            if (WebEngine.isNaverWebView() && followedToNewWindow && toolbarFixPlugin.getToolbarMode() == 0) {
                mWebView.naverWebViewTitleBarHidden(null);
                toolbarHidden = true;
            }

        }

        // Every toolbar item stays disabled until onPageFinished re-enables them.
        updateToolbarNavigation(true);

        if (urlToolbar != null) {
            urlToolbar.showStopButton();
        }

        saveCrashUrl(url);

        pageTitle = null;
        pageUrl = null;
        pageDescription = null;

        updateGestureForUrl(url);
    }

    /**
     * Creates the floating scroll-to-top button, aligned to the bottom right of the tab divider
     * and 6.67 dp from its right edge. A click logs the given code, then scrolls to the top. The
     * view is also kept in scrollTopButton so that initWebViewListeners can hand it to
     * toolbarHideListener.
     */
    protected View createScrollTopButton(View parent, final String clickCode) {
        scrollTopButton = new ImageButton(getActivity());
        scrollTopButton.setBackgroundResource(R.drawable.scroll_top_button);

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null) {
                    NClickTracker.getInstance().sendClick(clickCode);
                    mWebView.goTop();
                }

            }
        });

        int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_tabdivider);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_tabdivider);
        layoutParams.rightMargin = ScreenInfo.dp2px(6.67f);
        Resources res = getResources();
        layoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.scroll_top_button_margin_bottom);
        scrollTopButton.setLayoutParams(layoutParams);
        scrollTopButton.setContentDescription(getActivity().getResources().getString(R.string.scroll_top));
        return scrollTopButton;
    }

    /**
     * Starts a login first when the URL needs one. If a pending bundle was handed in, it then
     * gives the bundle to the photo upload plugin: a signed-out user gets the login dialog with
     * code 2012, and a signed-in user gets the photo chooser unless the plugin reports a user
     * mismatch.
     */
    public void loadUrlWithPending(String url) {
        requestLoginIfNeeded(url, 0);

        if (this.pendingBundle != null && "EXTRA_FILE_UPLOAD".equalsIgnoreCase("EXTRA_FILE_UPLOAD")) {
            Bundle args = pendingBundle;
            photoUploadPlugin.setArgs(args);

            if (LoginManager.getInstance().isLoggedIn() == false) {
                LoginManager.getInstance().loginWithDialog(this, 2012);
            } else if (!photoUploadPlugin.checkUserIdMismatch()) {
                photoUploadPlugin.showPhotoChooser();
            }

        }

    }

    /**
     * Loads the URL from the input screen's result. When that URL is empty, it builds a search URL
     * from the keyword and its source and counts one search for today. An empty or null final URL
     * is not loaded.
     */
    private void loadIntentPage(Intent newIntent) {
        String newUrl = newIntent.getStringExtra("inputUrl");

        if (TextUtils.isEmpty(newUrl)) {
            String keyword = newIntent.getStringExtra("EXTRA_KEYWORD");
            String source = newIntent.getStringExtra("EXTRA_SEARCH_TEXT_SOURCE");

            newUrl = BrowserLauncher.buildSearchUrl(keyword, source);

            SearchCountLog.incrementToday();
        }

        if (newUrl != null && newUrl.length() > 0) {
            setPendingPage(newUrl);
            loadPendingPage();
        }

    }

    /**
     * Drains the queue in FIFO order on the caller's thread. Each item is removed before it runs,
     * so an item that stops processing is gone, while any later items wait for the next call.
     */
    public void processPendingItems() {
        while (this.pendingItems.size() > 0) {
            PendingItem item = this.pendingItems.remove(0);

            switch (item.type) {
            case TYPE_URL:
                // an empty url or a pending login stops the processing
                if (TextUtils.isEmpty(item.url)) {
                    return;
                }

                // A login-required URL while signed out starts a login with this URL as the return
                // target, and processing stops; the 9001 result queues the URL again.
                if (!LoginManager.getInstance().isLoggedIn()
                        && UrlHelper.isLoginRequiredNaverService(item.url)) {
                    boolean loginPage = false;
                    onRequestLogin(item.url, loginPage, loginPage);
                    return;
                }

                // An on-link URL loses its menu parameters and arms the guide popup before it
                // loads.
                item.url = resolveOnlinkUrl(item.url);
                Logger.d("LOGG", item.url);

                if (item.url != null) {
                    // A slide-window URL opens in a slide window unless this fragment already runs
                    // in one; if the plugin declines, the URL loads here instead.
                    if (slideWindowPlugin != null && slideWindowPlugin.isMatchedURL(item.url) && (!(getActivity() instanceof SlideWindowActivity))) {
                        if (!slideWindowPlugin.processURL(mWebView, item.url, null)) {
                            this.loadURL(item.url);
                        }

                    } else {
                        this.loadURL(item.url);
                    }

                }

                break;

            case TYPE_REFRESH:
                mWebView.reload();
                break;

            case TYPE_GOBACK:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }

                break;

            case TYPE_GO_BYSTEP:
                // stepIndex is relative, so -2 goes back two entries.
                mWebView.goBackOrForward(item.stepIndex);
                break;

            case TYPE_RUNNER:
                if (item.action != null) {
                    item.action.run();
                }

                break;

            default:
                Logger.d("BROWSER", "No Pending Type");
                break;
            }

        }

    }

    @Override
    protected void initWebViewClient() {
        super.initWebViewClient();
    }

    /**
     * Injects a script that collects the og:title, og:url and og:article:author meta contents and
     * passes them to the inappbrowser bridge, which calls onOgTag; the author value arrives there
     * as the description. Pages without the bridge or without these tags yield nulls. Any failure
     * is ignored.
     */
    protected void injectOgTagScript() {
        try {
        	String ogTagScript = "(function() {\n" +
        			"    var metas = document.head.getElementsByTagName('meta');\n" +
        			"    var ogTitle = null; \n" +
        			"    var ogUrl = null; \n" +
        			"    var ogAuthor = null; \n" +
        			"\n" +
        			"    for (var i = 0; i < metas.length; i++) { \n" +
        			"        if (metas[i].getAttribute('property') == 'og:title') {\n" +
        			"            ogTitle = metas[i].getAttribute('content'); \n" +
        			"        } \n" +
        			"        if (metas[i].getAttribute('property') == 'og:url') { \n" +
        			"            ogUrl = metas[i].getAttribute('content'); \n" +
        			"        } \n" +
        			"        if (metas[i].getAttribute('property') == 'og:article:author') { \n" +
        			"            ogAuthor = metas[i].getAttribute('content'); \n" +
        			"        }\n" +
        			"    }\n" +
        			"    \n" +
        			"    if (typeof (inappbrowser) != \"undefined\") { \n" +
        			"        inappbrowser.notifyOGTag(ogTitle, ogUrl, ogAuthor); \n" +
        			"    }\n" +
        			"})();";

            // On KitKat with the platform web view, the script is evaluated directly; in every
            // other case it runs through a javascript: URL in the current page.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && mWebView instanceof android.webkit.WebView) {
                ((android.webkit.WebView)mWebView).evaluateJavascript(ogTagScript, null);
            } else {
                mWebView.loadUrl("javascript:" + ogTagScript);
            }

        } catch (Exception e) {
        }

    }

    /**
     * With true, as at page start, every item on both toolbars is disabled. With false, as at the
     * finish, all are enabled and Next follows canGoForward. Prev is only tracked for web views
     * opened from an added view; other web views keep their Prev state as the toolbar has it.
     */
    protected void updateToolbarNavigation(boolean forwardPending) {
        if (mWebView != null) {
            if (forwardPending) {
                topToolbar.disableItems();
                bottomToolbar.disableItems();

            } else {
                topToolbar.enableItems();
                bottomToolbar.enableItems();

                boolean canGoForward = mWebView.canGoForward();
                topToolbar.setItemEnabled(MenuType.NEXT, canGoForward);
                bottomToolbar.setItemEnabled(MenuType.NEXT, canGoForward);
            }

            if (mWebView.isFromAddView()) {
                boolean canGoBackward = mWebView.canGoBack();
                topToolbar.setItemEnabled(MenuType.PREV, canGoBackward);
                bottomToolbar.setItemEnabled(MenuType.PREV, canGoBackward);
            }

        }

    }

    public void onDictionaryPageStarted(String url) {
        if (dictionaryManager != null) {
            dictionaryManager.onPageStart(url);
        }

    }

    public void updateDictionaryUrl(String url) {
        if (dictionaryManager != null) {
            dictionaryManager.onUrlChanged(url);
        }

    }

    /**
     * Gives the menu listener its web view, fragment and capture plugin, then registers the key
     * and touch callbacks and the toolbar scroll hooks. It uses the toolbars and the title bar
     * built in the layout callbacks.
     */
    protected void initMenuHandlers() {
        menuClickListener.setWebView(mWebView);
        menuClickListener.setFragment(this);
        menuClickListener.setCapturePlugin(capturePlugin);
        registerListeners();
        initWebViewListeners();
    }

    public void registerListeners() {
        registerKeyListener();
        registerTouchListener();
    }

    /**
     * Saves this page's web view state under the fragment tag so the multi-window manager can
     * restore it; onPause calls it for non-slide pages in the browser activity.
     */
    public void saveMultiWebViewState() {
        Bundle savedStateBundle = getSavedStateBundle();
        MultiWebViewManager2.getInstance().savePage(SearchApplication.getAppContext(), savedStateBundle, getTag());
    }

    /**
     * Restores a saved state from the intent, or otherwise queues a search for its keyword. A
     * broken saved bundle clears the stored bundle preference and is rethrown as an Error, so the
     * next start does not read the same state.
     */
    public void loadIntent(Intent intent) {
        boolean restored;

        try {
            restored = restoreSavedState(intent);

        } catch (Exception e) {
            AppPreferences.put(R.string.key_bundle_state, "");
            throw new Error("[Fix BundleState]" + e.getMessage());
        }

        if (!restored) {
            loadKeywordIntent(intent);
        }

    }

    /**
     * Queues a search URL only when the intent carries a keyword and no loadUrl extra, and returns
     * whether one was queued. The load itself happens when onResume drains the queue.
     */
    public boolean loadKeywordIntent(Intent keywordIntent) {
        String keyword = keywordIntent.getStringExtra("EXTRA_KEYWORD");
        String optionalData = keywordIntent.getStringExtra("EXTRA_SEARCH_TEXT_SOURCE");

        boolean loaded = false;

        if (keywordIntent.getStringExtra("loadUrl") == null && keyword != null) {
            addPendingUrl(BrowserLauncher.buildSearchUrl(keyword, optionalData));
            loaded = true;
        }

        return loaded;
    }

    /**
     * Restores history from the SAVE_STATE bundle, including the added-view flag written by
     * getSavedStateBundle, and posts a history task. Returns false when the intent has no such
     * bundle.
     */
    public boolean restoreSavedState(Intent inputIntent) {
        Bundle state = inputIntent.getBundleExtra("SAVE_STATE");
        boolean restored = false;

        if (state != null) {
            mWebView.setFromAddView(state.getBoolean("IS_FROM_ADDVIEW", false));
            mWebView.restoreStateEx(state);
            HistoryDatabaseManager.getInstance().postUrlTask(5, null);

            restored = true;
        }

        return restored;
    }

    /**
     * With a pending bundle, loads the first queued item's URL through loadUrlWithPending and
     * returns true; without one, returns false.
     */
    public boolean restoreSavedPage() {
        Bundle bundle = this.pendingBundle;
        boolean restored = false;

        if (bundle != null) {
            loadUrlWithPending(pendingItems.get(0).url);
            restored = true;
        }

        return restored;
    }

    /**
     * Wires the new web view: user agent, context menu, downloads, video, page-info, login,
     * history, location, popup, auth and screen callbacks, and the JavaScript bridges, each under
     * its script name. It also builds the progress bar, sets multiple-window handling, connects
     * menus, creates the translation manager unless disabled, and queues the initial intent.
     * Listeners that depend on the attach-time activity fall back to hostActivity when the
     * fragment is detached.
     */
    @Override
    public void onCreatedWebViewLayout(ViewGroup toolbarParent, WebView webView) {
        Activity activity = getActivity();

        if (pageCacheEnabled) {
            mWebView.setPageCache();
        }

        mWebView.setDefaultUserAgent("search");
        // The user agent is set first so that crash reports carry the final string.
        CrashReporter.setUserAgent(mWebView.getSettingsEx().getUserAgentString());
        UriActionRunner.mSelfScheme = "naversearchapp";

        registerForContextMenu((View) mWebView);
        photoUploadPlugin.setWebView(mWebView);

        if (activity == null) {
            activity = hostActivity;
        }

        // The download listener needs an activity, so the attach-time one is used when getActivity
        // returns null. Its receivers are registered in onResume and unregistered in onPause.
        downloadListener = new DownloadWebListener(activity, mWebView);
        downloadListener.createReceivers();
        mWebView.setDownloadListener(downloadListener);

        videoCustomView = new VideoCustomViewController(this.mWebView,
                getRootView(), this);
        mWebView.setOnReceivedPageInfoListener(this);
        mWebView.setOnVideoCustomViewListener(this.videoCustomView);
        mWebView.setOnNaverLoginRequestHandler(this);
        mWebView.setOnVisitedHistoryListener(this);

        mWebView.setOnGeoLocationAgreementListener(this);
        mWebView.setOnPopupWindowListener(this.popUpWindowListener);
        mWebView.setOnWillStartNewWindowListener(this);
        mWebView.setOnHttpAuthRequestListener(new HttpAuthDialog());
        mWebView.setOnScreenChangeListener(this);

        cufeedLogger = new CufeedBrowsingLogger(activity);
        mWebView.setOnWebViewCallBackForLogging(cufeedLogger);

        boolean contactHandled = false;

        if (!contactHandled) {
            ContactAdderBridge adderBridge = new ContactAdderBridge();
            adderBridge.context = this.getActivity();
            mWebView.addJavascriptInterface(adderBridge.bridge, "androidContactAdder");
        }

        restoreSavedPage();

        // The inappbrowser bridge receives the Open Graph callback from injectOgTagScript and,
        // when a hide listener exists, can drive toolbar hiding.
        jsBridge = new InAppBrowserBridge();
        jsBridge.setContext(getActivity());
        jsBridge.setOgTagListener(this);
        if (toolbarHideListener != null)
            jsBridge.setHideListener(toolbarHideListener);
        mWebView.addJavascriptInterface(jsBridge, "inappbrowser");

        fingerprintBridge = new FingerprintBridge(this);
        mWebView.addJavascriptInterface(fingerprintBridge, "npy");

        if (DeviceUtils.isLollipopOrLater()) {
            StatusBarBridge statusBarBridge = new StatusBarBridge(getActivity(), new Handler());
            mWebView.addJavascriptInterface(statusBarBridge, "NStatusBar");
        }

        slideAnimator = new SlideAnimator();
        slideAnimator.init();

        // The progress bar is inflated into the toolbar parent, hidden and zeroed, so the first
        // onProgressChanged of a load sees 0 and treats the load as new.
        View progressView = View.inflate(getActivity(), R.layout.inapp_progress_layout, toolbarParent);
        progressBar = (ProgressBar) progressView.findViewById(com.nhn.android.login.R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        // On devices flagged by isFixInKK, multiple windows stay off until the user's fix
        // preference is set; everywhere else they are on.
        if (SystemInfo.isFixInKK() && !AppPreferences.getBoolean(R.string.key_fix_multiple_windows_kk)) {
            mWebView.setOpenMultipleWindows(false, false);

        } else {
            mWebView.setOpenMultipleWindows(true, true);
        }

        initMenuHandlers();

        // Slide fragments on KitKat copy their needsKkFix flag, which turns off all translation
        // setup below.
        if (this instanceof SlideWebViewFragment && DeviceUtils.isKitKatOnly()) {
            SlideWebViewFragment slideWebViewFragment = (SlideWebViewFragment) this;
            dictionaryDisabled = slideWebViewFragment.needsKkFix;
        }

        if (!dictionaryDisabled) {
            dictionaryManager = new TranslationManager();
            languagePlugin.setTranslator(dictionaryManager);
            dictionaryManager.setActivity(hostActivity);
            dictionaryManager.setWebView(mWebView);
            dictionaryManager.setChromeClient(mWebChromeClient);
            dictionaryManager.setShowToolTip(this instanceof SlideWebViewFragment);

            // Keeps the dictionary and translator items on both toolbars enabled only while the
            // manager reports that it is available.
            dictionaryManager.setListener(new TranslationManager.TranslationStateListener() {

                @Override
                public void onStateChanged(boolean available) {
                    if (topToolbar != null) {
                        topToolbar.setItemEnabled(MenuType.DICTIONARY, available);
                        topToolbar.setItemEnabled(MenuType.TRANSLATOR, available);
                    }

                    if (bottomToolbar != null) {
                        bottomToolbar.setItemEnabled(MenuType.DICTIONARY, available);
                        bottomToolbar.setItemEnabled(MenuType.TRANSLATOR, available);
                    }

                }

            });

            mWebView.addJavascriptInterface(dictionaryManager.getJsBridge(), "naverAppDic");
            addLanguageView(toolbarParent);
            addDictionaryView(toolbarParent);

            // uiHandler only exists when translation is enabled.
            uiHandler = new Handler();
        }

        mWebView.addJavascriptInterface(new PhoneInfoBridge(getActivity(), mWebView), "naverAppBizCatcher");

        setOnUserClickListener(new OnUserClickListener() {

            @Override
            public void onClick(View v, int id, String title) {
                if (title.equals("network.retry")) {
                    NClickTracker.getInstance().sendClick("err.retry");
                }

            }
        });

        // The initial intent is only queued here; its load runs when onResume drains the queue.
        if (initialIntent != null) {
            loadIntent(initialIntent);
        }

        mWebView.addJavascriptInterface(new SearchKeywordHistoryInterface(), "searchKeywordHistory");

        if (DataSaverFeature.isEnabled()) {
            mWebView.setOnResponseCtrlListener(DataSaverManager.getInstance());
        }

        // The foreground helper is registered only for the custom engine in the browser activity
        // and is unregistered in onDestroyView.
        if (WebEngine.isNaverWebView() && (getActivity() instanceof InAppBrowserActivity)) {
            foregroundHelper = new BrowserForegroundHelper(getActivity());
            foregroundHelper.register();

        }

    }

    BrowserTitleBar titleBar;
    BrowserForegroundHelper foregroundHelper;

    FrameLayout overlayView = null;
    Animation overlayShowAnimation = null;
    Animation overlayHideAnimation = null;

    /**
     * True while the last finished page is an https search result page; it decides whether the
     * keyword script is injected.
     */
    public boolean searchResultPage;
    /**
     * Result of the last plugin walk in shouldOverrideUrlLoading. onPageFinished reads it for the
     * status bar color, and onReceivedSslError reads it for the SSL log.
     */
    protected boolean pluginHandledUrl;

    /**
     * Removes the overlay from the body view and drops its show animation. loadURL calls this for
     * any URL other than about:blank.
     */
    public void removeOverlayView() {
        if (overlayView != null) {
            mLayoutCreater.bodyView.removeView(overlayView);

            overlayView = null;
            overlayShowAnimation = null;
        }

    }

    /**
     * Finishes a load: clears the reloading tag, injects the keyword and Open Graph scripts where
     * they apply, re-enables navigation items, swaps the stop button for refresh, updates the
     * dictionary URL, applies or defers the effect, records lastPageUrl, sets the status bar color
     * and shows or hides the on-link guide. The Open Graph data therefore arrives only after this
     * returns.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.d("WebCallback", "onPageFinished " + url);

        String reloading = (String) view.getTag(R.string.tag_page_reloading);

        // A reloading tag of "true" is flipped to "false" to mark the reload as done; any other
        // value is left as it is.
        if (reloading != null) {
            if ("true".equals(reloading)) {
                view.setTag(R.string.tag_page_reloading, "false");
            }

        }

        // Only https search result pages get the keyword history script.
        if (url.contains("https://m.search.naver.com/search.naver?")) {
            searchResultPage = true;
        } else {
            searchResultPage = false;
        }
        if (searchResultPage) {
            KeywordHistoryScriptLoader.injectKeywordScript(view);
        }

        updateToolbarNavigation(false);

        if (urlToolbar != null) {
            urlToolbar.showRefreshButton();
        }

        // read the og meta tags of http(s) pages
        if(url.startsWith("http://") || url.startsWith("https://")) {
            injectOgTagScript();
        }

        updateDictionaryUrl(url);

        if (FeatureLabManager.getInstance().isTurnedOn("EFFECT")) {
            applyEffect();
            effectPending = false;

        } else {
            effectPending = true;
        }

        // After an SSL error dialog action, this finish is not recorded as the last page.
        if (skipNextUrlSave) {
            skipNextUrlSave = false;

        } else {
            lastPageUrl = url;
        }

        // With the timer flag set, the status bar color is reapplied after every finish; otherwise
        // only when no plugin took the last URL.
        if (mWebViewTimerManually) {
            BrowserUtils.applyStatusBarColor(getActivity());

        } else {
            if (!pluginHandledUrl) {
                BrowserUtils.applyStatusBarColor(getActivity());
            }

        }

        // An enabled guide is shown once per guide over the tail view; a disabled one is removed
        // from the root view.
        if (onlinkPopup != null) {
            if (onlinkPopup.isEnabled()) {
                if (!onlinkPopup.isGuideShown()) {
                    onlinkPopup.showAt(getRootView(), mLayoutCreater != null ? mLayoutCreater.tailView : null);
                }

            } else {
                onlinkPopup.hide((ViewGroup) getRootView());
            }

        }

        if (DataSaverFeature.isEnabled()) {
            DataSaverManager.getInstance().schedulePreview(mWebView);
        }

    }

    /**
     * Drives the progress bar and the toolbar reset. A bar at 0 marks a new load: on Lollipop and
     * later the reset waits for onPageStarted, and before that it runs here. At 100 the bar hides
     * and returns to 0, ready for the next load; for example, 40 then 100 shows the bar at 40 and
     * then hides it.
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
        Logger.d("WebCallback", "onProgressChanged : " + view.getUrl() + " - " + progress);

        if (progressBar.getProgress() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pendingToolbarReset = true;

            } else {
                toolbarHideListener.onPageLoadStart();
            }

        }

        progressBar.setProgress(progress);

        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            pendingToolbarReset = false;
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a fresh more menu over the tail view each time it is shown. Translate and dictionary
     * availability come from the manager when one exists. The web view loses focus so the menu
     * takes key input, and the menu then reads the page scroll position.
     */
    public void showMoreMenu() {
        if (mWebView != null) {
            moreMenu = new MoreMenuController(getActivity(), this);

            boolean translateAvailable = false;
            boolean dictionaryAvailable = false;

            if (dictionaryManager != null) {
                // Without a manager, translate and dictionary count as available only when the
                // language features were turned off for this fragment.
                translateAvailable = dictionaryManager.isTranslateEnabled();
            } else if (isLanguageDisabled()) {
                translateAvailable = true;
            }

            if (dictionaryManager != null) {
                dictionaryAvailable = dictionaryManager.isToolTipEnabled();
            } else if (isLanguageDisabled()) {
                dictionaryAvailable = true;
            }

            moreMenu.attach(getRootView(),
                    mLayoutCreater.tailView,
                    menuClickListener,
                    translateAvailable,
                    dictionaryAvailable,
                    true,
                    mWebView.canGoForward(),
                    this instanceof SlideWebViewFragment);

            ((View) mWebView).clearFocus();
            moreMenu.refreshPageScroll();
        }

    }

    public void hideMoreMenu() {
        if (moreMenu != null) {
            moreMenu.detach(getRootView());
            moreMenu = null;
        }

    }

    public boolean isMoreMenuShown() {
        return moreMenu == null ? false : true;
    }

    public void setPopUpWindowListener(OnPopUpWindowListener listener) {
        this.popUpWindowListener = listener;
    }

    /**
     * Looks up the touch icon recorded for a page URL by onReceivedTouchIconUrl, or returns null
     * if none was recorded.
     */
    public String getTouchIconUrl(String url) {
        return touchIconUrls.get(url);
    }

    @Override
    public Activity getParentActivity() {
        return this.getActivity();
    }

    /**
     * Captures the activity, builds the menu and hide listeners, then the capture and
     * fixed-toolbar plugins and the plugin chain, all before the base attach. The touch icon map
     * is rebuilt on each attach.
     */
    @Override
    public void onAttach(Activity activity) {
        if (hostActivity == null || hostActivity != activity) {
            hostActivity = activity;
        }

        initToolbars(activity);
        capturePlugin = new CapturePlugin(this);
        this.toolbarFixPlugin = new ToolbarFixPlugin(this);

        initPlugins();

        if (touchIconUrls != null) {
            touchIconUrls.clear();
        }

        touchIconUrls = new HashMap<String, String>();

        super.onAttach(activity);
    }

    /**
     * Removing and re-adding the title bar moves it to the end of its parent's children, so it is
     * drawn above its siblings after the change. The browsing logger is told the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (urlToolbar != null) {
            ViewGroup parent = (ViewGroup) urlToolbar.getParent();

            if (parent != null) {
                parent.removeView(urlToolbar);
                parent.addView(urlToolbar);
            }

        }

        if (cufeedLogger != null) {
            cufeedLogger.onProgress(newConfig.orientation);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        enableOptionsMenu();

        // The favicon database is opened only for the platform engine, in the app's private
        // favicon directory.
        if (!WebEngine.isNaverWebView()) {
            WebIconDatabase.getInstance().open(getActivity().getDir("favicon", 0).getPath());
        }

    }

    public void refreshPage() {
        this.addPendingItem(PendingItem.PendingType.TYPE_REFRESH);
    }

    /**
     * Builds a new helper for each context menu; the last one is released in onDestroy.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        contextMenuHandler = new WebContextMenuHelper(this.mWebView, getActivity(), downloadListener);
        contextMenuHandler.buildContextMenu(this.mWebView, menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Alerts and confirms are checked against the hack feature's popup messages and reported
        // once per page on a match. Each script dialog handler returns false, so the default
        // handling still runs; onJsTimeout returns true.
        RelativeLayout layout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);

        if (mWebView != null) {
            mWebView.setOnScriptWindowListener(new OnScriptWindowListener() {
                @Override
                public boolean onJsAlert(WebView v, String url, String msg, JsResult result) {
                    HackFeature hackFeature = (HackFeature) FeatureLabManager.getInstance().getFeature("HACK");

                    if (hackFeature != null && hackFeature.matchesPopupMessage(msg)) {
                        reportBrowserError(msg, url, "inapp-popup");
                    }

                    return false;
                }

                @Override
                public boolean onJsBeforeUnload(WebView v, String url, String msg, JsResult result) {
                    return false;
                }

                @Override
                public boolean onJsConfirm(WebView v, String url, String msg, JsResult result) {
                    HackFeature hackFeature = (HackFeature) FeatureLabManager.getInstance().getFeature("HACK");

                    if (hackFeature != null && hackFeature.matchesPopupMessage(msg)) {
                        reportBrowserError(msg, url, "inapp-popup");
                    }

                    return false;
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String msg, String defaultValue, JsPromptResult result) {
                    return false;
                }
                @Override
                public boolean onJsTimeout() {
                    return true;
                }
            });
        }
        // Reloads the text zoom preference into the shared static and applies it; onResume
        // compares against this value later.
        textZoom = AppPreferences.getBoolean(R.string.keyEnableTextZoom);
        mWebView.setTextZoom(textZoom);
        if (SystemInfo.isFixInKK()) {
            multipleWindowsEnabled = AppPreferences.getBoolean(R.string.key_fix_multiple_windows_kk);
        }
        // The section plugin needs the root view that the base just built.
        mySectionPlugin.setContentView(getRootView());

        return layout;
    }

    /**
     * Releases download receivers, detaches the gesture overlay and unregisters the foreground
     * helper, undoing the setup done in onCreatedWebViewLayout and getBodyView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (downloadListener != null) {
            downloadListener.releaseReceivers();
        }
        GestureManager.getInstance().detach(gestureOverlay);
        if (foregroundHelper != null) {
            foregroundHelper.unregister();
        }

    }
    /**
     * Stops menu clicks, the toolbar data listener and the browsing logger before the base tears
     * down the web view; the download listener, the context menu helper, the login listener and
     * the plugin chain are dropped after it.
     */
    @Override
    public void onDestroy() {
        if (menuClickListener != null) {
            menuClickListener.disableClick();
        }

        if (toolbarRefreshListener != null) {
            CustomToolbarData.getInstance().removeListener(toolbarRefreshListener);
        }

        if (cufeedLogger != null) {
            cufeedLogger.onDestroy();
        }

        super.onDestroy();

        if (downloadListener != null) {
            downloadListener.detach();
        }
        if (contextMenuHandler != null) {
            contextMenuHandler.release();
        }

        LoginManager.getInstance().removeLoginEventListener(loginListener);

        this.showActivityToolbar();
        this.hideActivityToolbar();
        this.mPlugInList.removeAllElements();
    }

    @Override
    public void onDetach() {
        LoginManager.getInstance().removeLoginEventListener(loginListener);
        if (touchIconUrls != null) {
            touchIconUrls.clear();
        }

        super.onDetach();
    }

    /**
     * Entering full screen forces the edit-mode toolbar state; leaving it calls
     * setSelectAll(true), which resets and shows the header.
     */
    @Override
    public void onFullscreenToggled(WebView view, boolean on) {
        if (on) {
            this.setEditMode(true);

        } else {
            this.setSelectAll(true);
        }

    }

    /**
     * Whenever the page becomes visible again, the title bar is given the current page count from
     * the multi-window manager.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            int pageCount = MultiWebViewManager2.getInstance().getPageCount();

            if (urlToolbar != null) {
                urlToolbar.setMultiWebViewCount(pageCount);
            }

        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Saves the page for the multi-window manager when it is a non-slide page in the browser
     * activity, closes the more menu and unregisters the download receivers that onResume
     * registered.
     */
    @Override
    public void onPause() {
        if (getActivity() instanceof InAppBrowserActivity) {
            if (!(this instanceof SlideWebViewFragment)) {
                saveMultiWebViewState();
            }

        }

        hideMoreMenu();

        downloadListener.unregisterReceivers();

        if (cufeedLogger != null) {
            cufeedLogger.onPaused(getActivity(), mWebView);
        }

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if(NetworkUtil.isNetworkConnected(getContext()) && !TextUtils.isEmpty(failingUrl)) {
            if(failingUrl.indexOf("//m.search.naver.com/search.naver?") == 5 ||
                    failingUrl.indexOf("//m.search.naver.com/search.naver?") == 6) {
                CrashReporter.getInstance(getContext()).reportError(errorCode, description, failingUrl);
            }
        }

    }

    /**
     * Records a visit for http(s) pages that are not about: pages, using currentUrl. When the web
     * view's original URL equals the URL typed last in the input window, with or without a
     * trailing slash, and markVisited returns false, the typed URL is forgotten. A URL task is
     * then posted for the page.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Logger.d("WebCallback", "doUpdateVisitedHistory : " + currentUrl);
        String pageUrl = currentUrl;

        if (!TextUtils.isEmpty(pageUrl) && !pageUrl.regionMatches(true, 0, "about:", 0, 6)
                && (TextUtils.indexOf(pageUrl, "http://") == 0 || TextUtils.indexOf(pageUrl, "https://") == 0)) {
            SearchHistoryItem item = new SearchHistoryItem(pageUrl, System.currentTimeMillis());
            HistoryDatabaseManager.getInstance().postTask(0, item);

            String lastUrl = URLInputWindow.lastUrl;
            String curUrl = view.getOriginalUrl();

            if (!TextUtils.isEmpty(lastUrl) && (TextUtils.equals(curUrl, lastUrl)
                    || TextUtils.equals(curUrl, lastUrl + "/"))
                    && !UrlHistoryStore.getInstance().markVisited(curUrl)) {
                URLInputWindow.lastUrl = null;
            }

            HistoryDatabaseManager.getInstance().postUrlTask(4, pageUrl);
        }

    }

    /**
     * Stores the received icon against currentUrl for http(s) pages; about: and other schemes are
     * skipped.
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        Logger.d("WebCallback", "onReceivedIcon");
        String url = currentUrl;

        if (!TextUtils.isEmpty(url) && !url.regionMatches(true, 0, "about:", 0, 6)
                && (TextUtils.indexOf(url, "http://") == 0 || TextUtils.indexOf(url, "https://") == 0)) {
            SearchHistoryItem item = new SearchHistoryItem(url, icon);
            HistoryDatabaseManager.getInstance().postTask(2, item);
        }

    }

    /**
     * Shows the SSL error dialog, records the failing URL for the title bar and logs the error.
     * When the user acts on the dialog, with no last page and no history the back action runs;
     * otherwise the title bar shows lastPageUrl again and loading stops. skipNextUrlSave keeps the
     * error load out of lastPageUrl.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        SslErrorDialog.SslErrorCallback callback = new SslErrorDialog.SslErrorCallback() {
            @Override
            public void onAction() {
                skipNextUrlSave = true;

                if (TextUtils.isEmpty(lastPageUrl) && !mWebView.canGoBack()) {
                    menuClickListener.onBackClick((View) null);

                } else {
                    if (urlToolbar != null) {
                        urlToolbar.setUrlText(lastPageUrl);
                    }

                    mWebView.stopLoading();
                }

            }

        };

        if (error != null) {
            SslErrorDialog.setErrorUrl(error.getUrl());

            if (urlToolbar != null) {
                urlToolbar.refreshUrlText();
            }

        }

        SslErrorDialog dialog = new SslErrorDialog(getActivity(), mWebView);
        dialog.showError(view, handler, error, callback);

        logSslError(pluginHandledUrl, error, view.getUrl());
    }

    /**
     * Stores the title against currentUrl for http(s) pages. A typed URL that matches, with or
     * without a trailing slash, gets its title in the URL history and is forgotten. The title and
     * original URL are also kept as the fallback title used by sharing and bookmarking.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logger.d("WebCallback", "onReceivedTitle");

        String url = currentUrl;

        if (!TextUtils.isEmpty(url) && !url.regionMatches(true, 0, "about:", 0, 6)
                && (TextUtils.indexOf(url, "http://") == 0 || TextUtils.indexOf(url, "https://") == 0)) {
            SearchHistoryItem item = new SearchHistoryItem(url, title);
            HistoryDatabaseManager.getInstance().postTask(1, item);

            String lastUrl = URLInputWindow.lastUrl;
            String curUrl = view.getOriginalUrl();

            if (!TextUtils.isEmpty(lastUrl) && (TextUtils.equals(curUrl, lastUrl)
                || TextUtils.equals(curUrl, lastUrl + "/"))) {
                UrlHistoryStore.getInstance().updateTitle(curUrl, title);
                URLInputWindow.lastUrl = null;
            }

            lastOriginalUrl = curUrl;
            lastPageTitle = title;
        }

    }

    private Map<String, String> touchIconUrls = null;
    private ProgressBar progressBar = null;

    /**
     * The icon URL is keyed by the web view's URL for getTouchIconUrl, while the history entry
     * uses currentUrl and is skipped for non-http(s) pages.
     */
    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        touchIconUrls.put(view.getUrl(), url);

        String pageUrl = currentUrl;

        if (!TextUtils.isEmpty(pageUrl) && !pageUrl.regionMatches(true, 0, "about:", 0, 6)
                && (TextUtils.indexOf(pageUrl, "http://") == 0 || TextUtils.indexOf(pageUrl, "https://") == 0)) {
            SearchHistoryItem item = new SearchHistoryItem(pageUrl);
            item.setExtraInfo(url);
            HistoryDatabaseManager.getInstance().postTask(3, item);
        }

    }

    /**
     * Sends any renderer dump files. Each dump that is not local and has encoded content becomes a
     * native error carrying its id and content; every other dump becomes a fixed no-report marker.
     * Failures while reporting are only printed.
     */
    @Override
    protected void onReportCrash(boolean showConfirm) {
        File[] dumpFiles = RendererCrashManager.getDumpFileList(getActivity());

        if (dumpFiles != null && dumpFiles.length > 0) {
            RendererCrashManager.sendDumpFile(getActivity().getApplicationContext(),
                    new RendererCrashManager.OnSendDumpListener() {
                        @Override
                        public void onCrashDump(RendererCrashManager.EncodedDump dump, boolean isLocal) {
                            try {
                                NativeError error = null;

                                if (!isLocal && dump != null && dump.mEncodedDump != null) {
                                    error = new NativeError("NAVERWEBVIEW_DUMP RENDER (" + dump.mDumpId + ") --------\r\n" + dump.mEncodedDump + "--------\r\n");
                                } else {
                                    error = new NativeError("NAVERWEBVIEW_DUMP NOREPORT (2)");

                                }

                                CrashReporter.getInstance(SearchApplication.getAppContext()).reportNativeError(AbstractReportSender.SendLevel.ERROR, null, error);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }

    }

    @Override
    public void onRequestFocus(WebView view) {
    }

    /**
     * Opens the login dialog with request code 9001 and records where to return. It returns true
     * while a login is already pending, and false when the user is signed in and this is not a
     * login page, so the caller loads normally. Without a login URL, the current history index is
     * stored, and the 9001 result compares it with the index it finds then.
     */
    @Override
    public boolean onRequestLogin(String loginUrl, boolean isRedirect, boolean isNaverLogin) {
        if (pendingLogin != null) {
            return true;
        }

        if (LoginManager.getInstance().isLoggedIn() == true && isNaverLogin == false) {
            return false;
        }

        LoginManager.getInstance().loginWithDialog(this, 9001);

        if (loginUrl != null) {
            pendingLogin = new LoginPending(loginUrl, isRedirect);

        } else {
            int backStep = mWebView.copyBackForwardListEx().getCurrentIndex();
            pendingLogin = new LoginPending(backStep, isRedirect);
        }

        return true;
    }

    /**
     * Stores the redirect target, or null, for the logout branch of loginListener, then starts the
     * logout; always reports it as handled.
     */
    @Override
    public boolean onRequestLogout(String logoutRedirectUrl) {
        if (logoutRedirectUrl != null) {
            setLoginTargetUrl(logoutRedirectUrl);

        } else {
            setLoginTargetUrl(null);
        }

        LoginManager.getInstance().requestLogout(getActivity());

        return true;
    }

    /**
     * Restarts the page: records the resume time, listens for login changes, registers download
     * receivers, shows the custom engine's view, reapplies the multiple-window fix, image
     * blocking, text zoom and any deferred effect, and finally drains the pending queue.
     */
    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        lastResumeTime = System.currentTimeMillis();
        LoginManager.getInstance().addLoginEventListener(loginListener);

        downloadListener.registerReceivers();

        super.onResume();

        if (WebEngine.isNaverWebView()) {
            mWebView.onShow();
        }

        // The multiple-window setting is reapplied only when the stored fix preference differs
        // from the last applied value.
        if (SystemInfo.isFixInKK()) {
            boolean fixState = AppPreferences.getBoolean(R.string.key_fix_multiple_windows_kk);

            if (fixState != multipleWindowsEnabled) {
                multipleWindowsEnabled = fixState;
                mWebView.setOpenMultipleWindows(multipleWindowsEnabled, AppPreferences.getBoolean(R.string.key_multiple_windows_dialog));
            }

        }

        if (cufeedLogger != null) {
            cufeedLogger.onResume(getActivity(), mWebView);
        }

        // The lab's image on/off feature: pages load without their images while it is on.
        mWebView.getSettingsEx().setBlockNetworkImage(ImageOnOffFeature.isImageBlocked());

        // A zoom above 100 counts as enlarged. Example: the web view at 130 with textZoom false
        // gives newZoom true, so the zoom is reapplied and a refresh is queued, which
        // processPendingItems runs below.
        boolean newZoom = mWebView.getSettingsEx().getTextZoom() > 100;

        if (newZoom != textZoom) {
            mWebView.setTextZoom(textZoom);
            refreshPage();
        }

        if (effectPending && FeatureLabManager.getInstance().isTurnedOn("EFFECT")) {
            applyEffect();
            effectPending = false;

        }

        // Queued work runs last, after the listeners, receivers, zoom and effect are in place,
        // including any refresh queued just above.
        processPendingItems();
    }

    /**
     * The crash URL is saved while the page is started and cleared in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!TextUtils.isEmpty(currentUrl)) {
            saveCrashUrl(currentUrl);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        clearSavedUrl();

        if (cufeedLogger != null) {
            cufeedLogger.onStop();
        }

    }

    /**
     * Walks the plugin chain for a URL that would open a new window and stops at the first plugin
     * that handles it. With no plugin handling it, a login may be requested, and the custom
     * engine's view is hidden. Returns whether the URL was taken.
     */
    @Override
    public boolean onWillStartNewWindow(WebView view, String url) {
        boolean handled = false;

        for (WebServicePlugin plugin : mPlugInList) {
            if (!plugin.isMatchedURL(url)) {
                handled = false;
                continue;
            }

            handled = plugin.processURL(mWebView, url, null);

            if (handled) {
                updateUrlText(view.getUrl()); // update url text for previous page to refresh urlbar text
                break;
            }

        }

        if (!handled) {
            handled = requestLoginForUrl(url);

            if (WebEngine.isNaverWebView()) {
                mWebView.onHide();
            }

        }

        return handled;
    }

    public boolean isVideoCustomViewShown() {
        boolean shown = false;

        if (videoCustomView != null) {
            shown = videoCustomView.hasCustomView();
        }

        return shown;
    }

    /**
     * Bookmarks the page with the same title and URL fallbacks as sharing. A signed-out user gets
     * the login dialog with code 5004, whose result calls this again once signed in; a page
     * without a URL does nothing.
     */
    public void addBookmark() {
        String title = !TextUtils.isEmpty(pageTitle) ? pageTitle : mWebView.getTitle();

        if (TextUtils.isEmpty(title)) {
            String urlForTitle = mWebView.getOriginalUrl();

            if (urlForTitle != null && lastOriginalUrl != null && lastPageTitle != null
                    && TextUtils.equals(urlForTitle, lastOriginalUrl)) {
                title = lastPageTitle;

            } else {
                title = "";
            }

        }

        String url = !TextUtils.isEmpty(pageUrl) ? pageUrl : mWebView.getUrl();

        if (!TextUtils.isEmpty(url)) {
            if (!LoginManager.getInstance().isLoggedIn()) {
                LoginManager.getInstance().loginWithDialog(this, 5004);
            } else {
                AddBookmarkActivity.requestAddBookmark(this, title, url);
            }

        }

    }

    /**
     * On true, forces the fixed-toolbar plugin into mode 0 with no URL and shows the header; on
     * false, only marks the toolbar as hidden. In both cases the extra bar is hidden while its lab
     * feature is on, and any failure there is only printed.
     */
    @Override
    public void setEditMode(boolean on) {
        if (on) {
            this.toolbarFixPlugin.setToolbarMode(0);
            this.toolbarFixPlugin.execute(mWebView, null, toolbarHideListener);

            toolbarHideListener.setHeaderVisibility(View.VISIBLE);

        } else {
            toolbarHidden = true;
        }

        try {
            if (FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
                getActivity().findViewById(R.id.dv_naveribar).setVisibility(View.GONE);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * On true, resets and shows the header. On false, it proceeds only if the toolbar was marked
     * hidden, clears that mark and shows the extra bar again; otherwise it returns with nothing
     * changed.
     */
    @Override
    public void setSelectAll(boolean on) {
        if (on) {
            toolbarHideListener.onPageLoadStart();
            toolbarHideListener.setHeaderOffset(0);
            toolbarHideListener.setHeaderVisibility(View.VISIBLE);

        } else {
            if (toolbarHidden) {
                toolbarHidden = false;

            } else {
                return;
            }

        }

        try {
            if (FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
                getActivity().findViewById(R.id.dv_naveribar).setVisibility(View.VISIBLE);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Hands the title bar, both toolbars and the scroll-to-top button to the hide listener, locks
     * the header, and routes page loading and scroll events to this fragment and the listener.
     */
    public void initWebViewListeners() {

        toolbarHideListener.initialize(null, urlToolbar, topToolbar, bottomToolbar, (ToolbarHideTrigger) this.mWebView, mWebView);
        toolbarHideListener.setScrollViews(null, this.scrollTopButton);
        toolbarHideListener.setHeaderLocked(true);

        mWebView.setOnPageLoadingListener(this);
        mWebView.setScrollChangeListener(toolbarHideListener);
    }

    /**
     * Opens the add-to-section popup for the current URL. The title order here differs from
     * sharing: the web view title, then lastPageTitle, then the Open Graph title, which may be
     * null.
     */
    public void addToMySection() {

        String url = mWebView.getUrl();
        String title = "";

        if (!TextUtils.isEmpty(mWebView.getTitle())) {
            title = mWebView.getTitle();
        } else if (!TextUtils.isEmpty(lastPageTitle)) {
            title = lastPageTitle;
        } else {
            title = pageTitle;
        }

        MySectionAddPopup.AddPopupParams params = new MySectionAddPopup.AddPopupParams(url, title, false,
                MySectionAddPopup.LaunchedBy.MORE_MENU);

        MySectionAddPopup mySectionAddPopup = new MySectionAddPopup();

        mySectionAddPopup.showPopup(getActivity(), params, getRootView());

    }

    /**
     * A signed-out user gets the login dialog with code 5002, whose result calls this again once
     * signed in.
     */
    public void loadHomeAfterLogin() {
        if (LoginManager.getInstance().isLoggedIn()) {
            loadURL(ServerConfig.bookmarkWebUrl);
        } else {
            LoginManager.getInstance().loginWithDialog(this, 5002);
        }

    }

    /**
     * Re-reads the back and forward state of the web view after a toolbar item was handled.
     */
    public void invalidateToolbar(WebView webView) {
        // Other web views are ignored, so a callback from a different page never changes these
        // toolbars.
        if (webView == null || webView != mWebView) {
            return;
        }
        boolean canGoForward = webView.canGoForward();
        topToolbar.setItemEnabled(MenuType.NEXT, canGoForward);
        bottomToolbar.setItemEnabled(MenuType.NEXT, canGoForward);
        if (mWebView.isFromAddView()) {
            boolean canGoBackward = webView.canGoBack();
            topToolbar.setItemEnabled(MenuType.PREV, canGoBackward);
            bottomToolbar.setItemEnabled(MenuType.PREV, canGoBackward);
        }
    }

    /**
     * The more menu's download item, once storage may be used: opens the list of downloads.
     */
    public void startPendingDownload() {
        Activity activity = getActivity();
        // Does nothing while the fragment is detached.
        if (activity != null) {
            activity.startActivity(new Intent(activity, DownloadManagerActivity.class));
        }
    }

    /**
     * Puts a launcher shortcut that opens url in the app, named title, with the given icon.
     */
    public void addHomeShortcut(Context context, String url, String title, Drawable icon) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = null;
        // A bitmap drawable is used as it is. Any other drawable with a positive intrinsic size is
        // drawn onto a new ARGB canvas of that size; a drawable without one, or a null icon,
        // leaves the shortcut without a bitmap.
        if (icon instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) icon).getBitmap();
        } else if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }
        // The view intent is bound to this app's package, so the shortcut opens the URL here
        // rather than in another browser.
        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        shortcutIntent.setPackage(context.getPackageName());
        // An empty title falls back to the URL as the shortcut name.
        ShortcutHelper.addShortcut(context, TextUtils.isEmpty(title) ? url : title, bitmap, false, shortcutIntent);
    }

    // when the fragment last resumed, in ms
    private long lastResumeTime = 0;

    public long getLastResumeTime() {
        return lastResumeTime;
    }

    protected View scrollTopButton = null;
    BrowserOptionsMarker toolbarHolder = null;

    /**
     * Registers this fragment for progress updates and supplies no head view.
     */
    @Override
    public View getHeadView(View parent) {
        mWebView.setOnProgressChangedListener(this);

        return null;
    }

    /**
     * Builds the top toolbar and subscribes it, along with the bottom toolbar once that exists, to
     * changes in the custom toolbar data; the subscription is removed in onDestroy.
     */
    @Override
    public View getTailView(View parent) {
        topToolbar = new BrowserToolbar(getActivity());
        topToolbar.setMenuClickListener(menuClickListener);
        topToolbar.setSecond(this instanceof SlideWebViewFragment);

        toolbarRefreshListener = new CustomToolbarData.OnChangeListener() {

            @Override
            public void onChanged() {
                if (topToolbar != null) {
                    topToolbar.reloadMenuList();
                }

                if (bottomToolbar != null) {
                    bottomToolbar.reloadMenuList();
                }

            }
        };
        CustomToolbarData.getInstance().addListener(toolbarRefreshListener);

        return topToolbar;
    }

    /**
     * Nests the web view inside a touch-intercepting layout, which reports to the hide listener,
     * and nests that inside a gesture overlay that intercepts single-stroke gestures for
     * gestureListener. The overlay is the view returned.
     */
    @Override
    public View getBodyView(View headerView, WebView mainView) {
        bodyLayout = new TouchInterceptLayout(this.getContext(), mainView, toolbarHideListener);
        bodyLayout.addView(mainView.getThis());

        if (urlToolbar != null) {
            bodyLayout.setBackgroundColor(urlToolbar.getBGColor());
        }

        gestureOverlay = new GestureOverlayView(headerView.getContext());
        gestureOverlay.setEventsInterceptionEnabled(true);
        gestureOverlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);
        GestureManager.getInstance().attach(gestureOverlay, gestureListener);
        gestureOverlay.addView(bodyLayout);

        return gestureOverlay;
    }

    /**
     * The title bar starts hidden; the hide listener controls its visibility from then on.
     */
    @Override
    public View getOverayHeadView(View parent) {
        urlToolbar = new BrowserTitleBar(getActivity(), mWebView);
        urlToolbar.setFragment(this);
        urlToolbar.setVisibility(View.GONE);

        return urlToolbar;
    }

    /**
     * The bottom toolbar starts hidden and shares the menu click listener with the top one.
     */
    @Override
    public View getOverayTailView(View parent) {
        bottomToolbar = new BrowserToolbar(getActivity());
        bottomToolbar.setMenuClickListener(menuClickListener);
        bottomToolbar.setSecond(this instanceof SlideWebViewFragment);
        bottomToolbar.setVisibility(View.GONE);

        return bottomToolbar;
    }

    @Override
    public View getRightButton(View paranet) {
        return createScrollTopButton(paranet, "wct.top");
    }

    /**
     * Pairs with restoreSavedState: the web view state plus the IS_FROM_ADDVIEW flag.
     */
    @Override
    public Bundle getSavedStateBundle() {
        Bundle state = new Bundle();
        mWebView.saveStateEx(state);
        state.putBoolean("IS_FROM_ADDVIEW", mWebView.isFromAddView());

        return state;
    }

    /**
     * Handles the menu and back keys forwarded by the toolbar controller. Menu toggles the more
     * menu, but only when no tooltip is showing and the header is visible. Back closes, in order,
     * the more menu, a video custom view, the dictionary dialog, then steps back in history.
     * Returns false only when back has nowhere to go, so the host can handle it.
     */
    @Override
    public boolean onKey(int keyCode) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (dictionaryManager == null || (!dictionaryManager.isToolTipShowing())) {
                if (toolbarHideListener.isHeaderShown()) {
                    if (moreMenu != null) {
                        hideMoreMenu();

                    } else {
                        showMoreMenu();
                    }

                }

            }

        } else {
            if (moreMenu != null) {
                hideMoreMenu();

            } else {
                if (isVideoCustomViewShown() == true) {
                    if (mWebChromeClient != null) {
                        mWebChromeClient.onHideCustomView();
                    }

                } else {
                    if (dictionaryManager != null && dictionaryManager.isDialogShowing()) {
                        dictionaryManager.dismissDialog();

                    } else {
                        if (mWebView.canGoBack()) {
                            String url = mWebView.getUrl();
                            // On the error placeholder page, two entries are skipped at once. At
                            // index 0 or 1 there are not two entries to go back, so the key is
                            // left to the host; at index 3 the web view moves to index 1.
                            if (TextUtils.equals(url, "about:blank?nerror")) {
                                int currentIndex = mWebView.copyBackForwardListEx().getCurrentIndex();
                                if (currentIndex < 2) {
                                    handled = false;
                                } else {
                                    mWebView.goBackOrForward(-2);
                                }
                            } else {
                                mWebView.goBack();
                            }

                        } else {
                            handled = false;
                        }

                    }

                }

            }

        }

        return handled;
    }

    /**
     * Only notes the first touch after a navigation for the on-link popup; it returns true in
     * every case.
     */
    @Override
    public boolean onTouch(MotionEvent motion) {
        if (motion != null && motion.getAction() == MotionEvent.ACTION_DOWN && !userTouched) {
            userTouched = true;
        }

        return true;
    }

    /**
     * Adds a hidden tooltip balloon, full width with 3 dp side margins, to the toolbar parent and
     * connects it to the web view, activity, hide listener and translation manager. A null parent
     * adds nothing.
     */
    public void addLanguageView(ViewGroup toolbarParent) {
        if (toolbarParent != null) {
            ToolTipBalloon toolBalloon = new ToolTipBalloon(getActivity());
            toolBalloon.setWebView(this.mWebView);
            toolBalloon.setActivity(hostActivity);
            toolBalloon.setWebToolBarHideListener(toolbarHideListener);
            if (dictionaryManager != null) {
                dictionaryManager.setToolTipCallback(toolBalloon);
            }
            toolBalloon.setVisibility(View.GONE);
            if (titleBar != null) {
                toolBalloon.setTitleBar(titleBar);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int margin = ScreenInfo.dp2px(3.0f);
            params.leftMargin = margin;
            params.rightMargin = margin;
            toolbarParent.addView(toolBalloon, params);
        }

    }

    /**
     * Adds the language guide layout to the parent and links it with the translation manager both
     * ways when one exists; a null parent adds nothing.
     */
    public void addDictionaryView(ViewGroup parent) {
        if (parent != null) {
            LanguageGuideLayout layout = new LanguageGuideLayout(getActivity());
            layout.isTwoWdMode = this instanceof SlideWebViewFragment;
            layout.hideViews(false);

            if (dictionaryManager != null) {
                dictionaryManager.setUi(layout);
                layout.setDictionaryPlugIn(dictionaryManager);
            }

            parent.addView(layout);
        }

    }

    /**
     * Shows or hides the more menu, then clears find-in-page state in both cases.
     */
    public void toggleMoreMenu() {
        if (moreMenu == null) {
            showMoreMenu();

        } else {
            hideMoreMenu();
        }

        clearSearchState(mWebView);
    }

    /**
     * Passes true to the hide listener's setFullscreen; hideToolbar passes false after requesting
     * a layout of the web view.
     */
    public void showToolbar() {
        if (this.toolbarHideListener != null) {
            this.toolbarHideListener.setFullscreen(this.mWebView, true);
        }

    }

    public void hideToolbar() {
        if (this.mWebView != null) {
            this.mWebView.requestLayout();
            if (this.toolbarHideListener != null) {
                this.toolbarHideListener.setFullscreen(this.mWebView, false);
            }

        }

    }

    public String getLoginTargetUrl() {
        return loginTargetUrl;
    }

    public String getLastPageTitle() {
        return lastPageTitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Reports a request whose URL matches the hack feature's hosts, once per page, then leaves the
     * request to the base. Failures are only printed, so the request is never blocked here.
     */
    @Override
    public WebResourceResponseEx shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            String url = request.getUrl().toString();

            if (!TextUtils.isEmpty(url)) {
                HackFeature hackFeature = (HackFeature) FeatureLabManager.getInstance().getFeature("HACK");

                if (hackFeature != null && hackFeature.matchesHost(url)) {
                    reportBrowserError(null, url, "inapp-res");
                }

            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Decides whether the web view should load a URL itself. An open tooltip blocks every
     * navigation, and voice-comment URLs start the voice writer with code 5009. Otherwise the
     * plugin chain is walked until a plugin handles the URL. Backup URLs are handled and consumed,
     * and a touch-driven navigation hides the on-link guide. With the timer flag set the base
     * always decides; otherwise the base decides only when no plugin took the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d("WebCallback", "shouldOverrideUrlLoading - " + url);

        if (dictionaryManager != null && dictionaryManager.isToolTipShowing()) {
            return true;
        }

        Intent voiceComment = JavascriptUrls.getVoiceCommentIntent(getActivity(), url);
        if (voiceComment != null) {
            startActivityForResult(voiceComment, 5009);
            return true;
        }

        for (WebServicePlugin plugin : mPlugInList) {
            if (!plugin.isMatchedURL(url)) {
                // An unmatched plugin resets the flag, so it ends false when no plugin matched and
                // holds only the result of the last plugin tried.
                pluginHandledUrl = false;
                continue;
            }

            pluginHandledUrl = plugin.processURL(mWebView, url, null);

            if (pluginHandledUrl) {
                updateUrlText(view.getUrl()); // update url text for previous page to refresh urlbar text
                break;
            }

        }

        Logger.e("INAPP", "mWebViewTimerManually = " + mWebViewTimerManually);
        if (UserDataBackupManager.isBackupUrl(url)) {
            UserDataBackupManager.handleBackupUrl(url, view);
            return true;
        }

        if (onlinkPopup != null && userTouched) {
            if (onlinkPopup.isEnabled()) {
                onlinkPopup.hide((ViewGroup) getRootView());
            }

            userTouched = false;
        }

        // With the timer flag set, the base decides even when a plugin already handled the URL.
        if (mWebViewTimerManually) {
            return super.shouldOverrideUrlLoading(view, url);

        } else {
            if (!pluginHandledUrl) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        }

        return pluginHandledUrl;
    }

    /**
     * Any URL other than about:blank removes the overlay first, and the status bar color is set
     * before the base load.
     */
    @Override
    public void loadURL(String url) {
        if (overlayView != null && !url.equals("about:blank")) {
            removeOverlayView();
        }

        BrowserUtils.applyStatusBarColor(getActivity());
        super.loadURL(url);
    }

    public MoreMenuController moreMenu = null;

    public void openFavoriteSites() {
        Intent intent = new Intent(getActivity(), FavoriteSiteActivity.class);
        startActivityForResult(intent, 5006);
    }

    /**
     * Routes activity results by request code. The photo upload plugin gets the first chance and
     * consumes its own codes. The other codes continue flows begun here: location settings (27),
     * home and bookmark after login (5002, 5004), bookmark and favorite picks (5003, 5006), voice
     * input (5009), fingerprint (7000 to 7002), menu close (8000), login (9001), URL input (9101)
     * and toolbar editing (9200).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (photoUploadPlugin != null && photoUploadPlugin.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (requestCode) {
        case 27: {
            boolean enabled = LocationUtils.isLocationServiceEnabled(getActivity());
            handleLocationAgreement(enabled);

            if (!enabled) {
                NLocationManager.getInstance(getActivity()).onDeviceLocationDisabled();
            }

            break;
        }

        case 5002:
            if (LoginManager.getInstance().isLoggedIn()) {
                loadHomeAfterLogin();
            }

            break;

        case 5003:
            if (resultCode == Activity.RESULT_OK && data != null) {
                String bookmaredUrl = data.getDataString();

                if (bookmaredUrl != null && bookmaredUrl.length() > 0) {
                    setPendingPage(bookmaredUrl);
                    loadPendingPage();
                    HistoryDatabaseManager.getInstance().postUrlTask(5, null);
                }

            }

            break;

        case 5004:
            if (LoginManager.getInstance().isLoggedIn()) {
                addBookmark();
            }

            break;

        case 5006:
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getDataString();

                if (url != null && url.length() > 0) {
                    setPendingPage(url);
                    loadPendingPage();
                    HistoryDatabaseManager.getInstance().postUrlTask(5, null);
                }

            }

            break;

        // A successful voice result calls the page's callback with the text; any other result runs
        // the set-data call instead.
        case 5009: {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra(VoiceWriterActivity.EXTRA_RESULT);
                String script = JavascriptUrls.buildJavascriptCall(
                        data.getStringExtra(VoiceWriterActivity.EXTRA_CALLBACK), result);
                CommonUtil.evaluateScript(mWebView, script);
                break;
            }

            String script = JavascriptUrls.getSetDataCall();
            CommonUtil.evaluateScript(mWebView, script);
            break;
        }

        case 7000:
        case 7001:
        case 7002:
            if (fingerprintBridge != null) {
                fingerprintBridge.onFidoResult(mWebView, resultCode, data);
            }

            break;

        case 8000: {
            // For the three listed result codes, passes the close parameter, or an empty string,
            // to the page's closeCallBack.
            if ((resultCode == 1001 || resultCode == 1000 || resultCode == 2000) && mWebView != null) {
                String menuParam = null;

                if (data != null) {
                    menuParam = data.getStringExtra("close_param");
                }

                if (menuParam == null) {
                    menuParam = "";
                }

                // JSON quoting leaves U+2028 and U+2029 unescaped, but JavaScript treats them as
                // line terminators inside string literals, so they are escaped to keep the script
                // valid.
                String quotedParam = JSONObject.quote(menuParam)
                        .replace("\u2028", "\\u2028")
                        .replace("\u2029", "\\u2029");
                String cmd = String.format("closeCallBack(%s)", quotedParam);
                CommonUtil.evaluateScript(mWebView, cmd);

            }

            break;
        }

        // Turns the login result into queued work. A cancel with empty history and an empty queue
        // closes the activity; otherwise a cancel goes back only if the request asked for it. On
        // success: no record refreshes, a return URL is loaded, and a stored index above 0 goes
        // back by the difference when the browser has moved ahead. Example: stored 3, current 5,
        // so a step of -2. A difference of zero or more, a failure or an index of 0 or less
        // refreshes instead.
        case 9001: {
            LoginPending pending = pendingLogin;
            pendingLogin = null;

            if (resultCode != Activity.RESULT_OK) {
                if (mWebView.copyBackForwardListEx().getSize() == 0 && pendingItems.isEmpty()) {
                    getActivity().finish();
                    break;
                }

                if (pending != null && pending.goBackOnCancel) {
                    addPendingItem(PendingItem.PendingType.TYPE_GOBACK);
                }

            } else if (pending == null) {
                addPendingItem(PendingItem.PendingType.TYPE_REFRESH);

            } else if (!TextUtils.isEmpty(pending.url)) {
                addPendingUrl(pending.url);

            } else if (pending.step > 0) {
                try {
                    int stepDelta = pending.step - mWebView.copyBackForwardListEx().getCurrentIndex();

                    if (stepDelta < 0) {
                        addPendingGoByStep(stepDelta);

                    } else {
                        addPendingItem(PendingItem.PendingType.TYPE_REFRESH);
                    }

                } catch (Exception e) {
                    addPendingItem(PendingItem.PendingType.TYPE_REFRESH);
                }

            } else {
                addPendingItem(PendingItem.PendingType.TYPE_REFRESH);
            }
            HistoryDatabaseManager.getInstance().postUrlTask(5, null);

            break;
        }

        case 9101: {
            if (resultCode == Activity.RESULT_OK && data != null) {

                if (data != null) {

                    closeDictionaryPanel();

                    String newUrl = data.getStringExtra("inputUrl");

                    // A trusted-host URL releases the browser activity's web views and loads
                    // nothing here. Other URLs go to an app-scheme handler first, then to the
                    // slide-window plugin, and otherwise load through loadIntentPage; a null URL
                    // skips straight to loading, which falls back to a keyword search.
                    if (newUrl != null && ServiceUrls.isTrustedHost(newUrl)) {
                        if (this.hostActivity instanceof InAppBrowserActivity) {
                                ((InAppBrowserActivity) hostActivity).releaseWebViews();
                        }

                    } else if (newUrl == null
                            || !BrowserLauncher.handleAppScheme(getParentActivity(), newUrl)) {
                        if (slideWindowPlugin != null && slideWindowPlugin.isMatchedURL(newUrl)) {
                            if (!slideWindowPlugin.processURL(mWebView, newUrl, null)) {
                                loadIntentPage(data);
                            }

                        } else {
                            loadIntentPage(data);
                        }

                    }

                    HistoryDatabaseManager.getInstance().postUrlTask(5, null);
                }

            }

            break;
        }

        // Codes 100 and 101 refresh the dictionary and translator items and restore the scroll
        // state; codes 101 and 201 open the toolbar edit dialog, mark its invitation as shown and
        // log it.
        case 9200: {
            if (resultCode == 100 || resultCode == 101) {

                if (topToolbar != null) {
                    topToolbar.setItemEnabled(MenuType.DICTIONARY, dictionaryManager.isTranslateEnabled());
                    topToolbar.setItemEnabled(MenuType.TRANSLATOR, dictionaryManager.isToolTipEnabled());
                }

                if (bottomToolbar != null) {
                    bottomToolbar.setItemEnabled(MenuType.DICTIONARY, dictionaryManager.isTranslateEnabled());
                    bottomToolbar.setItemEnabled(MenuType.TRANSLATOR, dictionaryManager.isToolTipEnabled());
                }

                if (toolbarHideListener != null) {
                    toolbarHideListener.restoreScrollState();
                }
            }

            if (resultCode == 101 || resultCode == 201) {
                Activity activity = getActivity();
                if (activity == null) {
                    activity = hostActivity;
                }

                if (activity != null && !activity.isFinishing()) {
                    new ToolbarEditDialog(activity).show();

                    AppPreferences.getInstance();
                    AppPreferences.put(R.string.key_toolbar_invite_shown, Boolean.valueOf(true));

                    ToolbarInvitePopupLog log = new ToolbarInvitePopupLog();
                    LabLogManager.getInstance().send(log);
                }
            }

            break;
        }

        default:
            break;

        }

    }

    public void setLoginTargetUrl(String url) {
        loginTargetUrl = url;
    }

}
