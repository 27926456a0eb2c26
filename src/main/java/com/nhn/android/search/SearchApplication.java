/*
 * Boots the application process and keeps app-wide state in static fields. onCreate records launch
 * timing and starts crash reporting, then stops for any process whose name differs from the
 * package. In the main process it chooses a web engine, which may happen later through
 * update-check and engine-load callbacks that each end in setupWebEngine. It then initializes
 * preferences, stats, login, push, data, backup and lab singletons and registers broadcast
 * receivers. ActiveStateReceiver reacts to start, activate, deactivate and terminate intents, and
 * shares launchTime, appEndTime, nightModeActive and skipLocationUpdate with onCreate and outside
 * callers.
 */
package com.nhn.android.search;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.naver.api.security.client.MACManager;
import com.naver.api.util.Type;
import com.naver.voicewriter.common.AppConfig;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.baseapi.DefaultApplication;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.data.DataManager;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.backup.BackupMessenger;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.browser.BrowserManager;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.crashreport.CrashReportManager;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.crashreport.ReportConstants;
import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.action.ActionRegistry;
import com.nhn.android.search.lab.action.CoverAction;
import com.nhn.android.search.lab.action.CursorAction;
import com.nhn.android.search.lab.action.TodayAction;
import com.nhn.android.search.lab.feature.assistant.AssistantFeature;
import com.nhn.android.search.lab.feature.captureeditor.CaptureFeature;
import com.nhn.android.search.lab.feature.cleansection.CleanSectionFeature;
import com.nhn.android.search.lab.feature.cover.CoverManager2;
import com.nhn.android.search.lab.feature.data.DataFeature;
import com.nhn.android.search.lab.feature.datasaver.DataSaverFeature;
import com.nhn.android.search.lab.feature.datasaver.DataSaverManager;
import com.nhn.android.search.lab.feature.datasaver.DataUsageTracker;
import com.nhn.android.search.lab.feature.effect.EffectFeature;
import com.nhn.android.search.lab.feature.font.FontFeature;
import com.nhn.android.search.lab.feature.gesture.GestureFeature;
import com.nhn.android.search.lab.feature.hack.HackFeature;
import com.nhn.android.search.lab.feature.imageonoff.ImageOnOffFeature;
import com.nhn.android.search.lab.feature.incognito.IncognitoFeature;
import com.nhn.android.search.lab.feature.mysection.HomeMenuMigrator;
import com.nhn.android.search.lab.feature.mysection.MySectionLabFeature;
import com.nhn.android.search.lab.feature.night.BlueLightFilterLabFeature;
import com.nhn.android.search.lab.feature.night.BlueLightFilterManager;
import com.nhn.android.search.lab.feature.toolbar.ToolbarFeature;
import com.nhn.android.search.lab.feature.volume.VolumeFeature;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.MySectionDetailLog;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.naverwebengine.WebEngineSelector;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.preference.AesHexCipher;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.preference.EmptyFieldChecker;
import com.nhn.android.search.preference.LocationCookieManager;
import com.nhn.android.search.preference.RequestSender;
import com.nhn.android.search.preference.TabPageFactory;
import com.nhn.android.search.proto.SearchStartupController;
import com.nhn.android.search.startup.WorkerLauncher;
import com.nhn.android.search.stats.ClickLogger;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.SearchCountLog;
import com.nhn.android.search.stats.StatsReporter;
import com.nhn.android.search.stats.abroadlogging.AbroadStatsManager;
import com.nhn.android.search.stats.cufeed.CufeedLogPrefs;
import com.nhn.android.search.ui.common.AppRestarter;
import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.android.search.ui.pages.SearchHomePage;
import com.nhn.android.search.ui.webengine.WebEngineChecker;
import com.nhn.android.search.ui.webengine.WebEngineHelper;
import com.nhn.android.search.ui.webengine.WebEngineLoader;
import com.nhn.android.search.ui.widget.QuickSearchBarProvider;
import com.nhn.android.search.ui.widget.quickmenu.QuickMenuController;
import com.nhn.android.search.ui.widget.receiver.ConfigurationChangeReceiver;
import com.nhn.android.search.weather.WeatherNotiManager;
import com.nhn.android.system.AppActiveChecker;
import com.nhn.android.system.AppDetailReport;
import com.nhn.android.system.SystemInfo;
import com.nhn.android.upgrade.UpgradeManager;
import com.nhn.webkit.CookieSyncManager;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WindowRequest;
import com.nhncorp.nstatlog.StatLogClientFactory;
import com.nhncorp.nstatlog.ace.Ace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class SearchApplication extends DefaultApplication {

    /**
     * Set at the start of onCreate to the same value as startTimeMillis; readyTime is set after
     * the lab features are registered, so readyTime minus launchTime spans most of onCreate.
     */
    public static long launchTime = 0;
    public static long readyTime = 0;
    static int unusedCounter = 0;

    public SearchDbListener analyticsHelper;
    public static boolean webDebugEnabled = false;
    /**
     * When true, ActiveStateReceiver only refreshes the blue light filter and skips all other
     * state handling, including logging and cookie sync.
     */
    public static boolean nightModeActive = false;
    public static boolean isLightMode = false;
    public static boolean startupFlag = false;

    /**
     * Static, so registerActiveStateReceiver creates and registers at most one receiver per
     * process, guarded by the null check.
     */
    static ActiveStateReceiver activeStateReceiver = null;

    /**
     * Milliseconds at the last deactivation that was not a screen-off; reset to 0 in onCreate and
     * also stored in preferences as whole seconds.
     */
    public static long appEndTime = 0;

    /**
     * One-shot flag: the next updateLocation call with location enabled clears it and skips
     * exactly that one location request.
     */
    public static boolean skipLocationUpdate = false;

    public static long getStartTimeMillis() {
        return startTimeMillis;
    }

    public static String getProcessName() {
        return processName;
    }

    public WindowRequest webWindowRequest = null;
    public MenuPanelManager mainDao = null;
    public boolean stateFlag = false;

    /**
     * Stays -1 until onCreate runs, so callers of getStartTimeMillis before that see -1.
     */
    private static long startTimeMillis = -1L;
    /**
     * Null until onCreate; also stays null if no running process matches this pid.
     */
    private static String processName = null;

    private static RequestQueue requestQueue = null;

    /**
     * return the singleton volley request queue
     */
    public static RequestQueue getRequestQueue() {
        // Built on the first call with the application context, and the same queue is returned on
        // every later call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getAppContext());
        }

        return requestQueue;
    }

    /**
     * Sends an execution-count click through two stats clients and starts background stats. A
     * Throwable from the Ace client is caught, so updateLocation still runs afterward.
     */
    public static void logExecution() {
        NClickTracker.getInstance().sendClick("exe.cnt");
        StatsReporter.runInBackground();
        try {
            Ace.client().nClick("EXE", "exe", "cnt", "");

        } catch (Throwable t) {
            t.printStackTrace();
        }

        updateLocation();
    }

    public static void updateLocation() {

        // This returns before the flag is read, so a pending skipLocationUpdate stays set until a
        // call arrives while location is enabled.
        if (!AppPreferences.getInstance().isLocationEnabled()) {
            return;
        }

        try {
            if (skipLocationUpdate) {
                skipLocationUpdate = false;
            } else {
                // Exceptions from the location request are swallowed, so a failed request never
                // reaches the broadcast receiver that triggered it.
                NLocationManager.getInstance(getAppContext()).requestLocation();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the encrypted login id once. It does nothing if a value is already stored, the user
     * is not logged in, or the id is empty. An encryption failure is sent to the crash reporter as
     * a warning with the full stack trace instead of being thrown.
     */
    private void saveLoginIdEncrypted() {

        String lastLoginId = AppPreferences.getString(R.string.key_last_login_id_encrypted);
        if (!TextUtils.isEmpty(lastLoginId)) {
            return;
        }

        boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
        if (!isLoggedIn) {
            return;
        }

        String id = LoginManager.getInstance().getUserId();

        if (TextUtils.isEmpty(id)) {
            return;
        }

        try {
            String encrypt = AesHexCipher.encrypt(id);
            Logger.d("SearchApplication", "id=" + id + ", encrypt=" + encrypt);
            AppPreferences.setString(R.string.key_last_login_id_encrypted, encrypt);
        } catch (Exception e) {
            // The stack trace is written into a string so the warning carries the whole trace as
            // text.
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            String errorMsg = writer.toString();
            CrashReporter.getInstance(AppHelper.getContext()).reportWarning("SET_LAST_LOGIN_ID_IN_APPLICATION " + errorMsg);
        }
    }

    private void recordFirstInstallVersion() {
        int firstInstallVersion = AppPreferences.getInt(R.string.pref_key_firstInstallVersion);
        // -1 means no version has been recorded. Only the first install writes the version code, and later
        // starts keep the earlier value.
        if (firstInstallVersion == -1) {
            AppPreferences.setInt(R.string.pref_key_firstInstallVersion, BuildConfig.VERSION_CODE);
        }
        Logger.d("SearchApplication",
                "firstInstallVersion=" + AppPreferences.getInt(R.string.pref_key_firstInstallVersion)
                        + ", curVersion=" + BuildConfig.VERSION_CODE);
    }

    /**
     * Finds the entry among the running app processes whose pid equals this process's pid and
     * returns its name. It returns null when no entry matches.
     */
    private String findCurrentProcessName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        String processName = null;
        for (int i = 0; i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = processes.get(i);
            if (Process.myPid() == info.pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * Features are registered on the shared FeatureLabManager before actions go to ActionRegistry.
     * Each feature receives this application as its context.
     */
    private void registerLabFeatures() {
        //여기에 Feature를 등록합니다.
        FeatureLabManager.getInstance().registerFeature(new GestureFeature(this));
        FeatureLabManager.getInstance().registerFeature(new BlueLightFilterLabFeature(this));
        FeatureLabManager.getInstance().registerFeature(new HackFeature(this));
        FeatureLabManager.getInstance().registerFeature(new MySectionLabFeature(this));
        FeatureLabManager.getInstance().registerFeature(new DataFeature(this));
        FeatureLabManager.getInstance().registerFeature(new FontFeature(this));
        FeatureLabManager.getInstance().registerFeature(new ImageOnOffFeature(this));
        FeatureLabManager.getInstance().registerFeature(new IncognitoFeature(this));
        FeatureLabManager.getInstance().registerFeature(new ToolbarFeature(this));
        FeatureLabManager.getInstance().registerFeature(new CaptureFeature(this));
        FeatureLabManager.getInstance().registerFeature(new CleanSectionFeature(this));
        FeatureLabManager.getInstance().registerFeature(new VolumeFeature(this));
        FeatureLabManager.getInstance().registerFeature(new DataSaverFeature(this));
        FeatureLabManager.getInstance().registerFeature(new AssistantFeature(this));
        FeatureLabManager.getInstance().registerFeature(new EffectFeature(this));
        
        //여기에 Action를 등록합니다.
        ActionRegistry.getInstance().register(this, new CoverAction());
        ActionRegistry.getInstance().register(this, new CursorAction());
        ActionRegistry.getInstance().register(this, new TodayAction());
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Runs right after the base context is attached so classes from the secondary dex files
        // can be loaded before onCreate.
        MultiDex.install(base);
    }

    /**
     * Called only from the end of setupWebEngine. On the asynchronous engine path, the cookie
     * managers are therefore initialized inside the engine callbacks rather than during onCreate.
     */
    void initAnalytics() {
        SearchCookieManager.getInstance().init(this);
        LocationCookieManager.initialize(this);
    }

    void configureWebDebugging() {
        // Debugging is switched only when the system allows it, and the ConfigManager setting
        // decides on or off. Any Throwable from the engine call is ignored.
        if (SystemInfo.canWebDebugging() == true) {
            try {
                WebEngine.setWebContentsDebuggingEnabled(ConfigManager.getInstance().isWebDebugging() == true);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Marks the engine ready for whichever engine type is current, then initializes
     * WebEngineChecker and the cookie managers. It is the common end point of every
     * engine-selection path in onCreate and loadXWalkEngine.
     */
    void setupWebEngine() {
        if (WebEngine.isNaverWebView()) {
            WebEngine.setState(WebEngine.STATE_READY);
            // The custom font path is applied only when the FONT lab feature is on, and only for
            // the non-Android engine.
            if (FeatureLabManager.getInstance().isTurnedOn("FONT")) {
                String customFontPath = AppPreferences.getString(R.string.pref_key_font_path);
                WebEngine.setFontPath(customFontPath);
            }
        } else {
            WebEngine.setState(WebEngine.STATE_READY_ANROID);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // counts consecutive failures of enableSlowWholeDocumentDraw across launches
                int candidate = AppPreferences.getInt(R.string.key_candidate_slow_whole_document_draw);

                // Example: a stored count of 2 means two earlier launches threw here. If this
                // launch succeeds, candidate 2 is above 1, so a failure count of 2 is reported and
                // the count is reset to 0. A count of 1 is reset without a report.
                try {
                    WebView.enableSlowWholeDocumentDraw();
                } catch (Throwable error) {
                    AppPreferences.setInt(R.string.key_candidate_slow_whole_document_draw, candidate + 1);
                    // The incremented count is written before rethrowing, so the failure still
                    // propagates out of setupWebEngine and the count survives into the next
                    // launch.
                    throw error;
                }

                if (candidate > 0) {
                    if (candidate > 1) {
                        CrashReporter.getInstance(this).reportSlowDrawFailure(candidate);
                    }
                    AppPreferences.setInt(R.string.key_candidate_slow_whole_document_draw, 0);
                }
            }
        }

        // Receives whether the non-Android engine is active, after the engine state has already
        // been set above.
        WebEngineChecker.init(getApplicationContext(),WebEngine.isNaverWebView());

        initAnalytics();
    }

    /**
     * If isXWalkInstalled is true, the state becomes LOADING and loading runs asynchronously:
     * onLoaded sets READY and runs setupWebEngine, while onFailed switches to the Android WebView,
     * runs setupWebEngine and reports a warning. If it is not installed, the same fallback runs at
     * once. Every path ends in setupWebEngine.
     */
    void loadXWalkEngine(){
        if(WebEngineChecker.isXWalkInstalled()){
            WebEngine.setState(WebEngine.STATE_LOADING);
            WebEngineChecker webEngineChecker = new WebEngineChecker();
            webEngineChecker.loadEngine(null, new WebEngineChecker.CheckListener() {
                @Override
                public void onLoaded() {
                    WebEngine.setState(WebEngine.STATE_READY);
                    setupWebEngine();
                }
                @Override
                public void onFailed() {
                    WebEngine.setEngine(WebEngine.WEBVIEW_TYPE.ANDROID_WEBVIEW);
                    setupWebEngine();
                    CrashReporter.getInstance(getApplicationContext()).reportWarning("WebEngine:loadWebEngine");

                }
            });

            AppHelper.showDevToast("XWALK WWEBVIW" ,Toast.LENGTH_LONG);
        }
        else{
            AppHelper.showDevToast("XWALK WEBVIW doesn't exist " ,Toast.LENGTH_LONG);
            WebEngine.setEngine(WebEngine.WEBVIEW_TYPE.ANDROID_WEBVIEW);
            setupWebEngine();
            CrashReporter.getInstance(getApplicationContext()).reportWarning("WebEngine:loadWebEngine22");
        }
    }

    void initPushAndLogin() {
        PushCoreAgent.initialize(getApplicationContext());

        LoginManager.getInstance().init(getApplicationContext());
    }

    /**
     * Returns false only when the matching process's name differs from the package name. For
     * example, a process named "<package>:remote" returns false. It returns true when the names
     * are equal and also when no running process matches this pid.
     */
    boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        for (int i = 0; i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = processes.get(i);
            if (Process.myPid() == info.pid) {
                if (!info.processName.equals(getPackageName()))
                    return false;
                break;
            }
        }
        return true;
    }

    /**
     * Compares the Android release in the stored build fingerprint with the current release, and
     * clears saved pages when the fingerprint changes on devices that fail the bundle check. This
     * runs before the stored fingerprint is overwritten below, so it compares against the value
     * saved on an earlier launch.
     */
    void checkFingerprintChange() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String fingerprint = AppPreferences.getString(R.string.key_fingerprint_singed);
            if (fingerprint != null) {
                // Build fingerprints have the form BRAND/PRODUCT/DEVICE:RELEASE/... so the third
                // segment "device:9" becomes "9" once the part up to the first colon is removed.
                String[] split = fingerprint.split("/");
                if (split.length >= 3) {
                    String androidVersion = split[2];
                    int startIndex = androidVersion.indexOf(":");
                    if (startIndex >= 0) {
                        androidVersion = androidVersion.substring(startIndex + 1);
                    }
                    if (!Build.VERSION.RELEASE.equals(androidVersion)) {

                        // A changed OS release resets the quick menu notice flag so that notice
                        // can be shown again.
                        PreferenceManager.getDefaultSharedPreferences(mApplicationContext).edit()
                                .putBoolean("quickmenu_noti_showed", false).commit();
                    }
                }
            }
        }
        // The stored fingerprint is written only in this branch. When the bundle check passes, the
        // key is never updated here.
        if (!SystemInfo.isCompatibleUnmarshallingBundle()) {
            String prevFinger = AppPreferences.getString(R.string.key_fingerprint_singed);
            if (prevFinger == null || prevFinger.equals(Build.FINGERPRINT) == false) {
                try {
                    MultiWebViewManager.clearSavedPages(mApplicationContext);
                    // The fingerprint is saved after clearing succeeds. If clearing throws,
                    // nothing is stored and the clear runs again on the next launch.
                    AppPreferences.setString(R.string.key_fingerprint_singed, Build.FINGERPRINT);
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Checks the intent kinds in a fixed order (night mode, start, active, deactive, terminated),
     * and only the first match is handled.
     */
    static class ActiveStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (nightModeActive) {
                BlueLightFilterManager.getInstance().refresh();
                return;
            } else if (AppActiveChecker.isAppStart(intent)) {
                AppHelper.notifyAppState(1);
                logExecution();
                StatsReporter.sendMenuLog(false, false);
                BlueLightFilterManager.getInstance().refresh();
                WorkerLauncher.launch(context);

                if(MenuPanelManager.getInstance().hasMySectionPanel()){
                   MySectionDetailLog detailLog = new MySectionDetailLog();
                   LabLogManager.getInstance().send(detailLog);
                }
            } else if (AppActiveChecker.isActive(intent)) {
                // A screen-on activation only refreshes location. Any other activation repeats the
                // start logging and also requests the remaining panels.
                if (AppActiveChecker.isScreenOn(intent)) {
                    updateLocation();
                    AppHelper.notifyAppState(4096);
                } else {
                    AppHelper.notifyAppState(2);
                    logExecution();
                    StatsReporter.sendMenuLog(false, false);
                    MenuPanelManager.getInstance().requestRestPanel();
                    WorkerLauncher.launch(context);

                    if(MenuPanelManager.getInstance().hasMySectionPanel()){
                      MySectionDetailLog detailLog = new MySectionDetailLog();
                      LabLogManager.getInstance().send(detailLog);
                    }
                }

                // Cookie sync starts on every activation but stops only on a deactivation that is
                // not screen-off.
                if (WebEngine.isNaverWebView()) {
                    CookieSyncManager.getInstance().startSync();
                }
                BlueLightFilterManager.getInstance().refresh();
            } else if (AppActiveChecker.isDeactive(intent)) {
                if (AppActiveChecker.isScreenOff(intent)) {
                    AppHelper.notifyAppState(4352);
                } else {
                    AppHelper.notifyAppState(3);
                    appEndTime = System.currentTimeMillis();
                    // Stored in seconds so it fits an int preference; for example, 1700000000123
                    // ms becomes 1700000000.
                    int appEndTimePref = (int) (appEndTime / 1000);
                    AppPreferences.getInstance().putInt("keyActiveAppEndTime", appEndTimePref);

                    if (WebEngine.isNaverWebView()) {
                        CookieSyncManager.getInstance().stopSync();
                    }
                }

                try {
                    // The last event time is saved on both screen-off and ordinary deactivation; a
                    // Throwable from the client is only printed.
                    Ace.client().saveLastEventTime();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // The blue light filter is stopped and released on deactivation and termination,
                // and it is refreshed again on the next start or activation.
                BlueLightFilterManager.getInstance().stop();
                BlueLightFilterManager.getInstance().release();
            } else if (AppActiveChecker.isTerminated(intent)) {
                AppHelper.notifyAppState(4);
                AppHelper.clearAppData(context);
                // The engine is released only for the non-Android engine and only when no restart
                // is in progress.
                if (!AppRestarter.isRestarting() && WebEngine.isNaverWebView()) {
                    WebEngineHelper.releaseEngine(AppHelper.getContext());
                }

                BlueLightFilterManager.getInstance().stop();
                BlueLightFilterManager.getInstance().release();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate() {
        SearchHomePage.lastStartTime = 0;

        // Both timestamps receive the same value, so getStartTimeMillis and launchTime agree.
        startTimeMillis = launchTime = System.currentTimeMillis();

        // Resolved before the main-process check, so getProcessName also works in secondary
        // processes.
        processName = findCurrentProcessName();
        super.onCreate();

        appEndTime = 0;
        // Crash reporting starts in every process, because the early return for non-main processes
        // comes after it.
        CrashReportManager.getInstance(this).start(ReportConstants.Mode.NORMAL, ReportConstants.RestoreTargetDevice.ALL, false, false);
        if (!isMainProcess()) {
            return;
        }

        AbroadStatsManager.initStatsManager();
        analyticsHelper = new SearchDbListener();

        ListConnection.UIProxy.getInstance();

        AppPreferences.getInstance().init(this);
        CufeedLogPrefs.getInstance().init(this);
        SearchCountLog.init(this);

        // Engine selection here decides the isNaverWebView checks in every later step.
        WebEngineSelector.selectEngine(getApplicationContext());

        if (WebEngine.isNaverWebView()) {
            if (WebEngineLoader.shouldUseAndroidWebView()) {
                WebEngineHelper.disableEngine(this);
                WebEngine.setEngine(WebEngine.WEBVIEW_TYPE.ANDROID_WEBVIEW);
                setupWebEngine();
            }
            else {
                // On this path setupWebEngine is not called synchronously. After a completed check
                // the state is first set to ERROR, then the engine is loaded or the Android
                // WebView is used. A failed check still attempts loadXWalkEngine.
                WebEngineHelper.checkUpdate(getApplicationContext(), new WebEngineHelper.LoadListener() {
                    @Override
                    public void onUpdateChecked() {
                        WebEngine.setState(WebEngine.STATE_ERROR);
                        if (WebEngineChecker.isXWalkInstalled()) {
                            loadXWalkEngine();
                        } else {
                            WebEngine.setEngine(WebEngine.WEBVIEW_TYPE.ANDROID_WEBVIEW);
                            setupWebEngine();
                            CrashReporter.getInstance(getApplicationContext()).reportWarning("WebEngine:checkUpdateApk");
                        }
                    }
                    @Override
                    public void onUpdateCheckFailed(int result) {
                        loadXWalkEngine();
                    }
                });
            }
        }
        else {
            setupWebEngine();
        }

        // Runs immediately after engine selection, even when the engine is still loading
        // asynchronously.
        configureWebDebugging();

        try {
            StatsReporter.initDeviceInfo(mApplicationContext);
            ClickLogger.initialize(mApplicationContext);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // An Ace init failure is only printed, and later Ace.client() calls in logExecution and
        // the receiver each catch their own Throwable.
        try {
            Ace.init(new StatLogClientFactory(this, "ACE_SERVICE_ID_PLACEHOLDER").createAceClient("stats.example"));
        } catch(Throwable t) {
            t.printStackTrace();
        }

        DefaultDataBinder.init(getAppContext());

        CommonBaseFragmentActivity.pushToResumedList("======");

        // The MAC key comes from resources, and any initialization failure is ignored without
        // logging.
        try {
            String defaultKey = getResources().getString(R.string.local_search_default_key);
            MACManager.initialize(Type.KEY, defaultKey);
        } catch (Exception e) {
        }

        // Login is initialized here, before saveLoginIdEncrypted reads LoginManager at the end of
        // onCreate.
        initPushAndLogin();

        try {
            DataManager.getInstance().initialize(this, EmptyFieldChecker.getInstance(), new TabPageFactory(), false);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The null check on the static field keeps this to one active-state receiver per process.
        registerActiveStateReceiver();
        RequestSender.getInstance().setApplication(this);
        UpgradeManager.getInstance().init(this);
        NLocationManager.getInstance(this);

        BrowserManager.getInstance().setAppContext(getApplicationContext());
        ProgressDialogManager.getInstance().setDialogType(0);
        AppHelper.initDb(this);
        ScreenInfo.create(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // A new ConfigurationChangeReceiver is registered on each main-process onCreate.
        registerReceiver(new ConfigurationChangeReceiver(), intentFilter);

        QuickSearchBarProvider.refresh(mApplicationContext);

        AppStorage.ensureDirectories(this);

        try {
            if(AppDetailReport.checkLogKeyFile() || "debug".equals("release")) {
                Logger.setDebugMode();
                Logger.writeADBLogs(AppDetailReport.LOG_PATH.getAbsolutePath()+"/logcat.dat");
                Toast.makeText(getAppContext(),"C/S ReportMode ...",Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Logger.d("Weather_d"," SeachApplication");
        // A null result is treated as disabled.
        Boolean weatherNotiEnabled = WeatherNotiManager.isNotiEnabled();
         if (weatherNotiEnabled != null && weatherNotiEnabled) {
             WeatherNotiManager.startNoti(this);
         }

        /**
         * 앱 내부db 생성
         */
        MenuDao.createTables();
        // Runs after the menu tables are created, so saved pages can be cleared against existing
        // tables.
        checkFingerprintChange();
        mainDao = MenuPanelManager.getInstance();
        QuickMenuController.init();

        ReportConstants.init(this);
        // The default crash handler is installed only here, after most initialization has
        // completed.
        CrashReporter.getInstance(this).installDefaultHandler();

        SearchStartupController.sendRendererCrashDump();

        // Features are registered before readyTime is taken, so readyTime includes their
        // registration.
        registerLabFeatures();
        readyTime = System.currentTimeMillis();

        BlueLightFilterManager.getInstance().refresh();

        registerErrorReceiver();

        // Backup setup order: init the messenger and manager and load backup info, record the
        // first install version and migrate old covers, then restore if needed and check.
        // scheduleBackup runs last in onCreate.
        BackupMessenger.init();
        UserDataBackupManager.init();
        UserDataBackupManager.loadBackupInfo();

        recordFirstInstallVersion();
        // Cover migration runs after the first install version is recorded and before any backup
        // restore.
        if (CoverManager2.needsMigration()) {
            CoverManager2.migrateOldCover(this);
        }

        UserDataBackupManager.restoreIfNeeded();
        UserDataBackupManager.checkBackup();

        if (DataSaverFeature.isEnabled()) {
            DataSaverManager.getInstance().initialize();
        }

        HomeMenuMigrator.migrate();
        DataUsageTracker.getInstance().registerListener();

        String isDebugVoiceComment = ConfigManager.getInstance().getValue("isDebugVoiceComment", "false");
        // Only the exact string "true" turns on the development server; the default "false" and
        // any other value leave it off.
        if (TextUtils.equals("true", isDebugVoiceComment)) {
            AppConfig.getInstance().setDevServer(true);
        }

        saveLoginIdEncrypted();

        UserDataBackupManager.scheduleBackup();
    }

    /**
     * Forwards the "message" extra of each matching broadcast to the crash reporter as a warning.
     * A null intent is ignored, and each call registers a new receiver.
     */
    void registerErrorReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.nhn.android.seach.ks.Error");
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    CrashReporter.getInstance(context).reportWarning(intent.getStringExtra("message"));
                }
            }

        }, intentFilter);
    }



    /**
     * Initializes AppActiveChecker and registers the receiver only on the first call; later calls
     * do nothing while the static receiver exists.
     */
    public void registerActiveStateReceiver() {
        if (activeStateReceiver == null) {
            activeStateReceiver = new ActiveStateReceiver();
            AppActiveChecker.init(getAppContext());
            AppActiveChecker.registerReceiver(this, activeStateReceiver);
        }
    }

    @Override
    public void onLowMemory() {
      super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

}
