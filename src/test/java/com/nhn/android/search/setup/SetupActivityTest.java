/*
 * Drives SetupActivity and the screens its rows start, under Robolectric. open builds and sets up
 * the activity and runs pending main-looper work; press clicks a row and returns the intent it
 * started; launch checks that intent's target class and builds that screen from it. Toggles are
 * checked through stored preferences, the last broadcast action, and a second open that must show
 * the stored state. Section links come from building SchemeProcessActivity or running CursorAction
 * and taking the intent they start, which scrolled opens and then lets scroll for 60 frames.
 */
package com.nhn.android.search.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.LabPage;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.android.search.lab.action.CursorAction;
import com.nhn.android.search.lab.feature.datasaver.DataSaverFeature;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.setup.control.CheckBoxPreference;
import com.nhn.android.search.setup.control.TitlePreference;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.search.ui.widget.quickmenu.QuickMenuService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * Opens with a plain intent naming SetupActivity, with no extras or data.
     */
    private static SetupActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class));
    }

    private static SetupActivity open(Intent intent) {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        // Runs what creation and resume posted to the main looper, so panels are built before a
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses a settings row and returns the screen it starts. */
    private static Intent press(SetupActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        // The shadow hands out each started activity once, so a second call after one start
        // returns null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends android.app.Activity> T launch(Class<T> cls, Intent intent) {
        // Fails first when the intent targets another screen, so every launch also proves which
        // screen the row started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Action of the most recent broadcast, or null if none was sent yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    /** The settings screen opens with its panels; the quick search bar toggle is stored, broadcast and shown again. */
    @Test
    public void opensPanelsAndStoresQuickSearchBarToggle() {
        SetupActivity activity = open();
        assertTrue(activity.findViewById(R.id.setup_search) instanceof SearchSetupPanel);
        assertTrue(activity.findViewById(R.id.setup_push) instanceof PushSetupPanel);
        assertTrue(activity.findViewById(R.id.setup_etc) instanceof EtcSetupPanel);
        assertTrue(activity.findViewById(R.id.setup_browser) instanceof BrowserSetupPanel);

        CheckBoxPreference bar = (CheckBoxPreference) activity.findViewById(R.id.search_use_quicksearchbar);
        // The quick search bar starts off.
        assertFalse(bar.checkBox.isChecked());
        // Clicking the checkbox stores the setting and sends the install broadcast with no looper
        // idle in between.
        bar.checkBox.performClick();
        assertTrue(AppPreferences.getInstance().isQuickSearchBarEnabled());
        assertEquals("com.nhn.android.search.widget.action.NOTIBAR_INSTALL", lastBroadcast());

        // A second activity reads the stored value, showing the toggle persisted beyond the first
        // screen's view.
        CheckBoxPreference again = (CheckBoxPreference) open().findViewById(R.id.search_use_quicksearchbar);
        assertTrue(again.checkBox.isChecked());
        again.checkBox.performClick();
        assertFalse(AppPreferences.getInstance().isQuickSearchBarEnabled());
        assertEquals("com.nhn.android.search.widget.action.NOTIBAR_REMOVE", lastBroadcast());
    }

    /** The app update notice is on by default; turning it off and on is stored and on re-registers it. */
    @Test
    public void appUpdateToggleIsStoredAndReregistered() {
        CheckBoxPreference update = (CheckBoxPreference) open().findViewById(R.id.setup_push_option_auto_update_app);
        // The update notice is checked by default.
        assertTrue(update.checkBox.isChecked());

        update.checkBox.performClick();
        assertFalse(AppPreferences.getInstance().isNotiAppUpdateEnabled());

        // Only the switch back on is checked for the register broadcast.
        update.checkBox.performClick();
        assertTrue(AppPreferences.getInstance().isNotiAppUpdateEnabled());
        assertEquals("com.nhn.android.action.NOTI_APP_REGISTER", lastBroadcast());
    }

    /** A title cell hands its click to the panel, which opens its screen. */
    @Test
    public void labTitleOpensLab() {
        SetupActivity activity = open();
        View lab = activity.findViewById(R.id.setup_etc_lab_title);
        assertEquals(View.VISIBLE, lab.getVisibility());
        // The click goes to the title cell; the panel starts the lab screen from it.
        lab.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NaverLabActivity.class.getName(), next.getComponent().getClassName());
        // The extra marks the lab as opened from settings.
        assertTrue(next.getBooleanExtra("extra_from_setting", false));
    }

    /** The phone care row opens phone care, with its app manager row. */
    @Test
    public void phoneCareRowOpensPhoneCare() {
        // press returns the started intent and launch builds phone care from it in one step.
        SetupPhoneCareActivity care = launch(SetupPhoneCareActivity.class, press(open(), R.id.setup_etc_phonecare));
        assertEquals(View.VISIBLE, care.findViewById(R.id.phonecare_app_manager).getVisibility());
    }

    /** The push panel's help row opens the help page in the mini browser. */
    @Test
    public void pushHelpRowOpensHelpPage() {
        Intent help = press(open(), R.id.setup_push_option_help);
        // The help page is an https URL, and the help screen is built from that same intent.
        assertEquals("https", help.getData().getScheme());
        launch(SetupPushNotiHelpActivity.class, help);
    }

    /** The version row shows the installed version and opens app info, which shows it too with no update offered. */
    @Test
    public void versionRowShowsVersionAndOpensAppInfo() {
        SetupActivity setup = open();
        TitlePreference version = (TitlePreference) setup.findViewById(R.id.setup_tp_version);
        // The whole title is matched, including the installed version.
        assertEquals("버전 정보 (최신버전 8.1.1 사용 중)", version.titleView.getText().toString());

        SetupProgramInfoActivity info = launch(SetupProgramInfoActivity.class, press(setup, R.id.setup_tp_version));
        assertEquals("Version 8.1.1", ((TextView) info.findViewById(R.id.setup_program_version_view)).getText().toString());
        // With the installed version already the latest, the update button is disabled.
        assertFalse(info.findViewById(R.id.setup_program_update_button).isEnabled());
    }

    /** App info opens the bundled open-source notices and copies the device id with its own message. */
    @Test
    public void appInfoOpensLicencesAndCopiesDeviceId() throws Exception {
        SetupProgramInfoActivity info = launch(SetupProgramInfoActivity.class, press(open(), R.id.setup_tp_version));
        info.findViewById(R.id.sprogram_open_source_info).performClick();
        Intent licence = shadowOf(info).getNextStartedActivity();
        assertEquals(MiniWebBrowser.class.getName(), licence.getComponent().getClassName());
        assertEquals("file:///android_asset/LICENSE.txt", licence.getDataString());
        // The last path segment is the asset's name, so the same file is read back to check its
        // text.
        InputStream in = info.getAssets().open(licence.getData().getLastPathSegment());
        // The \A delimiter makes Scanner return the whole stream as one token.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(text.contains("Gson") && text.contains("Apache License, Version 2.0"));

        info.findViewById(R.id.reset_device_id).performClick();
        assertEquals("The device ID was copied.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the end of the copied text is fixed here: it ends in ":none".
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith(":none"));
    }

    /** The shortcut screen lists the app's shortcuts; Add on one asks the launcher for it, and the shortcut opens its mode. */
    @Test
    public void shortcutScreenInstallsTheChosenShortcut() {
        SetupAddShortcutActivity screen = launch(SetupAddShortcutActivity.class, press(open(), R.id.setup_etc_add_shortcut));
        // Climbs three parents from a title view to the ListView, so this depends on the row
        // layout's nesting.
        ListView list = (ListView) screen.findViewById(R.id.shortcut_title).getParent().getParent().getParent();
        // Six shortcuts are listed; row 1 carries the label checked next and the service code
        // voice.
        assertEquals(6, list.getCount());
        View row = list.getChildAt(1);
        assertEquals("음성검색", ((TextView) row.findViewById(R.id.shortcut_title)).getText().toString());
        // Delete is pressed before Add on the same row, and Add still installs the shortcut.
        row.findViewById(R.id.shortcut_delete).performClick();
        row.findViewById(R.id.shortcut_config_add).performClick();
        assertEquals("홈화면에 등록되었습니다.", ShadowToast.getTextOfLatestToast());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken as the install request.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("음성검색", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("voice", shortcut.getStringExtra("serviceCode"));
        // Only create() runs: the scheme activity starts its target while it is being created.
        SchemeProcessActivity scheme = Robolectric.buildActivity(SchemeProcessActivity.class, shortcut).create().get();
        Intent recog = shadowOf(scheme).getNextStartedActivity();
        assertEquals(RecognitionActivity.class.getName(), recog.getComponent().getClassName());
        // The voice shortcut must give type 1; the default -1 would show the extra was missing.
        assertEquals(1, recog.getIntExtra("extra_recog_type", -1));
    }

    /** Section links scroll to their cell: weather and quick menu through the scheme, the keypad slider through the lab action. */
    @Test
    public void sectionLinksScrollToTheirCells() {
        SetupActivity weather = scrolled(schemeLink("naverapp://setting?section=weather"));
        // The weather section scrolls to the push title, so the scroll offset equals that cell's
        // top.
        assertEquals(weather.findViewById(R.id.setup_title_push).getTop(), weather.scrollView.getScrollY());
        SetupActivity quick = scrolled(schemeLink("naverapp://setting?section=quickmenu"));
        assertEquals(quick.findViewById(R.id.setup_main_floating_widget).getTop(), quick.scrollView.getScrollY());

        // CursorAction starts the settings screen from the application context, so the intent is
        // read from the application's shadow.
        new CursorAction().execute(RuntimeEnvironment.getApplication());
        SetupActivity slider = scrolled(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Requiring a scroll above 0 keeps the check below from passing with both values at 0.
        assertTrue(slider.scrollView.getScrollY() > 0);
        assertEquals(slider.findViewById(R.id.setup_keypad_slider).getTop(), slider.scrollView.getScrollY());
    }

    private static Intent schemeLink(String uri) {
        // Built with create() only; the scheme activity turns the link into the intent it starts.
        SchemeProcessActivity scheme = Robolectric.buildActivity(SchemeProcessActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create().get();
        return shadowOf(scheme).getNextStartedActivity();
    }

    private static SetupActivity scrolled(Intent link) {
        SetupActivity setup = open(link);
        // Sixty frames of 16 ms, each followed by computeScroll, let the smooth scroll to the
        // section finish, since nothing is drawn.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            setup.scrollView.computeScroll();
        }
        return setup;
    }

    /** The data saver row turns the lab's data saver on, and the row shows it on again; off turns it off. */
    @Test
    public void dataSaverRowTurnsDataSaverOn() {
        CheckBoxPreference saver = (CheckBoxPreference) open().findViewById(R.id.setup_date_saver);
        // The settings row switches the lab feature itself, which DataSaverFeature reports.
        saver.checkBox.performClick();
        assertTrue(DataSaverFeature.isEnabled());

        CheckBoxPreference again = (CheckBoxPreference) open().findViewById(R.id.setup_date_saver);
        assertTrue(again.checkBox.isChecked());
        again.checkBox.performClick();
        assertFalse(DataSaverFeature.isEnabled());
    }

    /** The data saver row shows the lab's switch: on from the lab page, on in the settings; off there, off here on return. */
    @Test
    public void dataSaverRowFollowsTheLabSwitch() {
        // The data saver is switched on from the lab side before settings opens.
        LabPage lab = LabPage.turnOn("DATASAVE");
        ActivityController<SetupActivity> settings = Robolectric.buildActivity(SetupActivity.class).setup();
        CheckBoxPreference saver = (CheckBoxPreference) settings.get().findViewById(R.id.setup_date_saver);
        assertTrue(saver.checkBox.isChecked());

        // The switch is turned off while settings is paused, so only a re-read on resume can
        // uncheck the box.
        settings.pause();
        lab.send("TURNOFF", "DATASAVE");
        settings.resume();
        assertFalse(saver.checkBox.isChecked());
    }

    /** The quick menu asks for its two permissions; back from the system screen with both granted, it turns on. */
    @Test
    public void quickMenuTurnsOnOnceBothPermissionsAreGranted() {
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        SetupActivity setup = controller.get();
        CheckBoxPreference quick = (CheckBoxPreference) setup.findViewById(R.id.setup_etc_lab_enable);
        AppOpsManager appOps = (AppOpsManager) setup.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access starts denied, so the click shows the permission popup instead of turning
        // the menu on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), setup.getPackageName(), AppOpsManager.MODE_IGNORED);
        quick.checkBox.performClick();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        // The popup's content holds a group of rows; row 0 leads to the usage access settings
        // screen.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(0).performClick();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        // Both permissions are now granted: overlays through ShadowSettings, usage stats through
        // app ops.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), setup.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Pause then resume stands for coming back from the system screen; on resume both
        // permissions are checked again.
        controller.pause().resume();

        assertFalse(popup.isShowing());
        assertTrue(quick.checkBox.isChecked());
        assertTrue(AppPreferences.getBoolean(R.string.pref_key_use_quickmenu));
        // Turning on also starts the quick menu service.
        assertEquals(QuickMenuService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Turning the web engine on is shown on the settings screen the next time it opens. */
    @Test
    public void webEngineRowShowsTheEngineOn() {
        CheckBoxPreference engine = (CheckBoxPreference) open().findViewById(R.id.setup_use_webengine);
        // The web engine starts off; turning it on first asks for confirmation.
        assertFalse(engine.checkBox.isChecked());
        engine.checkBox.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after confirming, before the second open reads the setting.
        shadowOf(Looper.getMainLooper()).idle();

        CheckBoxPreference again = (CheckBoxPreference) open().findViewById(R.id.setup_use_webengine);
        assertTrue(again.checkBox.isChecked());
    }

    /** The notification services page carries the app version in its device token parameter. */
    @Test
    public void pushPageSendsTheAppVersion() throws Exception {
        Intent page = press(open(), R.id.setup_push_option_noti_service);
        SetupNotiServiceActivity noti = launch(SetupNotiServiceActivity.class, page);
        // The page loads in the WebView held by webFragment; its shadow records the last URL
        // loaded.
        String url = shadowOf((android.webkit.WebView) noti.webFragment.getWebView()).getLastLoadedUrl();
        // The deviceToken parameter holds JSON whose appVersion must equal the installed version.
        JSONObject token = new JSONObject(Uri.parse(url).getQueryParameter("deviceToken"));
        assertEquals("8.1.1", token.getString("appVersion"));
    }
}
