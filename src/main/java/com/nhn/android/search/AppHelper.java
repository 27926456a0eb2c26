/*
 * Static helpers shared across the app. They switch an activity's system bars in and out of
 * immersive mode, show toasts only in QA or dev builds, open the app database through DbManager,
 * read asset files, and release app-wide managers when app data is cleared. Most calls go through
 * getContext() inherited from DefaultAppContext. initDb is what opens the database with a
 * SearchDbListener, so it has to run before getDb, whose DbManager call throws
 * IllegalStateException while nothing is open.
 */
package com.nhn.android.search;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.baseapi.DefaultAppContext;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager2;
import com.nhn.android.search.browser.multiwebview.ScreenShotLoader;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.main.slidemenu.ProfileInfoConnector;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.preference.LocationCookieManager;
import com.nhn.android.search.proto.ProtoManager;
import com.nhn.android.search.stats.abroadlogging.CountryFinder;
import com.nhn.android.search.ui.common.MainNavigator;

import java.io.IOException;
import java.io.InputStream;

public class AppHelper extends DefaultAppContext {

    /**
     * Read once when the class loads, so it holds whatever SearchApplication returned at that
     * moment.
     */
    public static Context appContext = SearchApplication.getAppContext();

    public static boolean debug = false;

    /**
     * 상단 상태바와 네비게이션 바를 숨기는 immersive 모드로 전환.
     *
     * @param activity
     */
    public static void enterImmersiveMode(Activity activity) {
        // Non-sticky immersive mode: a swipe from the screen edge brings the bars back and clears
        // the hide flags. The three LAYOUT flags keep content laid out full-screen, so the view
        // does not resize when the bars reappear.
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
    }

    /**
     * @param message
     * @param duration
     */
    public static void showToastIfDebug(String message, int duration) {
        // isQaBuild compares two fixed literals that differ, so it returns false and no toast is
        // shown through this path.
        if (isQaBuild()) {
            showToast(message, duration);
        }
    }

    public static void showToastIfDebugOrDev(String message, int duration) {
        // Both checks compare fixed literals that differ, so this path also shows nothing.
        if (isQaBuild() || isDevBuild()) {
            showToast(message, duration);
        }
    }

    public static void exitImmersiveMode(Activity activity) {
        // Clears the hide and immersive flags so both bars return, but keeps LAYOUT_STABLE and
        // LAYOUT_FULLSCREEN so content still lays out under the status bar without jumping.
        // LAYOUT_HIDE_NAVIGATION is dropped, so the layout again leaves room for the navigation
        // bar.
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    /**
     * Takes a dimension resource id, not a dp value, and returns that dimension converted to whole
     * pixels for the current display density.
     */
    public static int dpToPx(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    public static boolean isQaBuild() {
        return "Market".equals("QA");
    }

    public static boolean isDevBuild() {
        return "Market".equals("Dev");
    }

    public static boolean isMarketBuild() {
        // This is the only one of the three literal comparisons that is true, so the build reports
        // itself as a market build.
        return "Market".equals("Market");
    }

    /**
     * init database
     */
    public static int initDb(Context context) {

        // init database
        DbManager db = DbManager.getInstance();

        // getDB throws IllegalStateException while the database is not open, and that is the cue
        // to open it. An already open database is left as it is, so a second call opens nothing.
        try {
            db.getDB();
        } catch (IllegalStateException e) {
            // The listener's constructor registers itself with DbManager and supplies the schema
            // version and table creation.
            db.open(context, new SearchDbListener());
        }

        // Always 0, whether the database was already open or was just opened; no failure code
        // exists.
        return 0;
    }

    public static SQLiteDatabase getDb() {
        DbManager db = DbManager.getInstance();
        return db.getDB();
    }

    public static boolean isSmallScreen() {
        // True when the stored value for this dimension key is below 811.
        return 811 > AppPreferences.getInt(R.dimen.app_lifecycle_basic_height);
    }

    public static byte[] readAssetBytes(String assetFileName) {
        try {
            InputStream is = getContext().getAssets().open(assetFileName);
            // The buffer is sized from available(). On IOException the trace is printed and null
            // is returned instead of throwing.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static InputStream openAsset(String assetFileName){
        try {
            // The caller owns the returned stream and closes it. Null means the asset could not be
            // opened.
            return getContext().getAssets().open(assetFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearAppData(Context context) {
        // Each step resets or releases one app-wide manager in turn. Any Throwable ends the
        // sequence at that step and is discarded, so callers get no sign of failure.
        try {
            MenuPanelManager.getInstance().resetTabCategories();

            MenuPanelManager.getInstance().clearBinder();

            NaverNoticeManager.getInstance().finish();

            HistoryDatabaseManager.getInstance().release();

            ScreenShotLoader.release();
            MultiWebViewManager2.getInstance().release();
            ProfileInfoConnector.release();
            NLocationManager.release();
            PushCoreAgent.restartPushService();
            CountryFinder.clearHandler();

            LocationCookieManager.setCallback(null);
            UserDataBackupManager.clearCallback();
            NoticeManager.reset();
            ProtoManager.reset();
        } catch (Throwable e) {
        }
    }

    public static <T> T getSystemService(String name) {
        // The cast to T is unchecked, so a wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) getContext().getSystemService(name);
    }

    /**
     * Receives the app downloader's request to load the app info of its page once storage access
     * is granted. No such handler is set yet, so getNclickHandler() gives null.
     */
    public interface NclickHandler {
        void supportLoadUrlAppInfo(int requestCode);
    }

    private static NclickHandler nclickHandler;

    public static NclickHandler getNclickHandler() {
        return nclickHandler;
    }

    /**
     * Opens the panel manager over the given screen, which stays open below it.
     */
    public static void launchMySectionManager(Activity activity) {
        MainNavigator.goToSectionManage(activity, false);
    }
}
