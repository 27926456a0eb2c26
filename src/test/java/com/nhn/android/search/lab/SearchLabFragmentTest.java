/*
 * Tests SearchLabFragment's handling of lab requests: the start URL it loads when opened from
 * settings, the TURNON, TURNOFF and SETTING requests of the lab scheme with their minimum-version
 * check, the mini browser for outside pages, and the dialogs two features show when their state
 * changes. Requests go straight to shouldOverrideUrlLoading, and FeatureLabManager's singleton is
 * read back for the result. The cookie test prepares a SQLite store in the engine's table layout
 * before turning secret mode on.
 */
package com.nhn.android.search.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import android.os.Looper;

import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.datasaver.DataSaverFeature;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.pages.SearchHomePage;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebEngineDataManager;
import com.nhn.android.search.lab.feature.volume.VolumeKeySettingActivity;
import com.nhn.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchLabFragmentTest {

    /**
     * Idles the main looper after setup so the fragment's posted work, such as loading its first
     * URL, has run.
     */
    private NaverLabActivity open(Intent intent) {
        NaverLabActivity activity = Robolectric.buildActivity(NaverLabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void labScreenLoadsFeaturePageFromSetting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaverLabActivity.class)
                .putExtra("extra_detail", "NIGHT").putExtra("extra_from_setting", true);
        NaverLabActivity activity = open(intent);
        SearchLabFragment fragment = (SearchLabFragment) activity.getLabFragment();
        android.webkit.WebView webView = (android.webkit.WebView) fragment.getWebView();
        // The target becomes a path segment after feature/, and the from-setting extra adds
        // from=setting before the #first fragment.
        assertEquals(LabUrls.LAB_START_URL + "feature/NIGHT?from=setting#first", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void labSchemeTurnsFeaturesOnAndOpensSettings() {
        NaverLabActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), NaverLabActivity.class));
        SearchLabFragment fragment = (SearchLabFragment) activity.getLabFragment();
        WebView webView = fragment.getWebView();
        // Turned off first so the TURNON below starts from a known state.
        FeatureLabManager.getInstance().turnOffFeature(activity, "VOLUME");

        // Each handled request returns true, so the web view itself does not load it.
        assertTrue(fragment.shouldOverrideUrlLoading(webView, "naverapp://naverlab?type=TURNON&target=VOLUME&version=8.0.0"));
        assertTrue(FeatureLabManager.getInstance().isTurnedOn("VOLUME"));

        assertTrue(fragment.shouldOverrideUrlLoading(webView, "naverapp://naverlab?type=SETTING&target=VOLUME&version=8.0.0&name=vol"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VolumeKeySettingActivity.class.getName(), started.getComponent().getClassName());

        assertTrue(fragment.shouldOverrideUrlLoading(webView, "naverapp://naverlab?type=TURNOFF&target=VOLUME&version=8.0.0"));
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("VOLUME"));

        // A newer minimum version than the app's is refused.
        assertTrue(fragment.shouldOverrideUrlLoading(webView, "naverapp://naverlab?type=TURNON&target=VOLUME&version=9.0.0"));
        // The request is still consumed, but the feature stays off and nothing starts; with 8.0.0
        // accepted and 9.0.0 refused, the app's version lies between them.
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("VOLUME"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Pages outside the lab open in the mini browser.
        assertTrue(fragment.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        // A URL outside the lab is handed to the mini browser activity instead of loading in
        // place.
        assertEquals(MiniWebBrowser.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTwoDigitMinimumVersionAsksForAnUpdate() {
        // The lab is opened through the scheme so LabPage's fragment handles the request.
        LabPage lab = new LabPage("VOLUME");
        FeatureLabManager.getInstance().turnOffFeature(lab.activity, "VOLUME");
        // As text, 10.0.0 sorts before 8.0.0; this checks the minimum is still judged newer than
        // the app and an update dialog is shown.
        lab.fragment.shouldOverrideUrlLoading(lab.fragment.getWebView(),
                "naverapp://naverlab?type=TURNON&target=VOLUME&version=10.0.0");
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("VOLUME"));
        assertEquals(lab.activity.getText(R.string.update_version_msg).toString(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The rerun and restart prompts are FeatureDialogs: their first line and their buttons. */
    private static Dialog prompt() {
        // Fails the test unless the most recent dialog exists and is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /**
     * The title view holds the prompt's first line.
     */
    private static String promptTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void secretModeBacksUpCookiesAndAsksToRerunWhenTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        // The web engine's cookie store: one kept cookie and one for the session only.
        File store = new File(app.getCacheDir(), "Cookies");
        // Creates the cookie store in the engine's table layout; expires_utc and persistent are
        // what set the kept cookie apart from the session one.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(store, null);
        db.execSQL("CREATE TABLE cookies (host_key TEXT, name TEXT, value TEXT, path TEXT, expires_utc INTEGER,"
                + " secure INTEGER, httponly INTEGER, persistent INTEGER)");
        db.execSQL("INSERT INTO cookies VALUES ('.portal.example', 'NID', 'me', '/', 13300000000000000, 1, 1, 1)");
        db.execSQL("INSERT INTO cookies VALUES ('m.portal.example', 'TMP', 'x', '/', 0, 0, 0, 0)");
        db.close();
        // Points the data manager's cookie path for the current engine type at this file, so the
        // backup reads from it.
        WebEngineDataManager.COOKIE_PATH[WebEngine.getEngineType()] = store.getAbsolutePath();

        LabPage lab = LabPage.turnOn("SECRET");
        assertTrue(FeatureLabManager.getInstance().isTurnedOn("SECRET"));
        assertTrue(WebEngine.getIncognitoMode());
        // Turning secret mode on also turns the navi preference off.
        assertFalse(AppPreferences.getBoolean(R.string.pref_navi_on));
        Cursor backup = app.openOrCreateDatabase("cookieBackup.db", 0, null).rawQuery("SELECT key, value FROM CookieTable", null);
        assertEquals(1, backup.getCount());
        backup.moveToFirst();
        assertEquals("http://m.portal.example", backup.getString(0));
        assertTrue(backup.getString(1), backup.getString(1).startsWith("NID=me; expires="));
        backup.close();

        lab.send("TURNOFF", "SECRET");
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("SECRET"));
        // Turning the mode off shows the rerun prompt, and its positive button leaves incognito
        // mode.
        Dialog rerun = prompt();
        assertEquals(app.getString(R.string.lab_incognito_rerun_message), promptTitle(rerun));
        rerun.findViewById(R.id.positive).performClick();
        assertFalse(WebEngine.getIncognitoMode());
    }

    @Test
    public void dataSaverAsksToRestartOnceAnUpdateCheckIsRecorded() {
        // The alarm service shows whether a restart was scheduled.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Before any update check, turning it on only stores the flag.
        LabPage lab = LabPage.turnOn("DATASAVE");
        assertTrue(DataSaverFeature.isEnabled());
        // No dialog of any kind has been shown yet in this test.
        assertNull(ShadowDialog.getLatestDialog());

        // Recording an update check is what makes later state changes ask for a restart.
        AppPreferences.putLong(R.string.pref_datasaver_last_update_check, System.currentTimeMillis());
        lab.send("TURNOFF", "DATASAVE");
        assertFalse(DataSaverFeature.isEnabled());
        Dialog later = prompt();
        assertTrue(promptTitle(later).startsWith("데이터 세이버를 적용하려면"));
        // The negative button closes the prompt without scheduling any alarm.
        later.findViewById(R.id.negation).performClick();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        lab.send("TURNON", "DATASAVE");
        // Accepting the restart schedules an alarm whose pending intent starts SearchHomePage.
        prompt().findViewById(R.id.positive).performClick();
        assertEquals(SearchHomePage.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
