package com.nhn.android.search.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.AccountSyncHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.pages.SearchHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The backup popup on home, with the backup API and the home menu served by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class BackupPopupTest {

    static void idle(int seconds) {
        for (int i = 0; i < seconds * 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(2);
        return activity;
    }

    static void press(Activity activity, String idName) {
        activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
        idle(2);
    }

    /** A first run from the launcher, up to the tutorial's start tap. */
    static Activity firstRunTutorial() throws Exception {
        ShadowChoreographer.setPaused(true);
        Activity launcher = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SearchHomePage.class.getName()));
        Activity tutorial = open(shadowOf(launcher).getNextStartedActivity());
        press(tutorial, "tutoStartTab");
        return tutorial;
    }

    /** Ends the tutorial from its panel scene with that button (the skip of its error scene if that shows), confirm, no location. */
    static void finishTutorial(Activity tutorial, String idName) {
        View error = tutorial.findViewById(R.id.tutoErrorsScene);
        press(tutorial, error.getVisibility() == View.VISIBLE ? "tutoErrorButtonSkip" : idName);
        press(tutorial, "confirmNext");
        Dialog location = ShadowDialog.getLatestDialog();
        if (location instanceof AlertDialog && location.isShowing()) {
            ((AlertDialog) location).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(1);
        }
    }

    /** The button of the backup popup that is showing. */
    static View backupPopupButton(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        throw new AssertionError("no backup popup");
    }

    /** What the account backed up before, as the backup API keeps it for this device. */
    static void backedUp(String... menuIds) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(UserDataBackupManager.getBackupUrl()).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"menu\":{\"menuIds\":" + new com.google.gson.Gson().toJson(menuIds)
                + ",\"timestamp\":7,\"enabled\":\"Y\"}}").getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }

    static List<String> visiblePanels() {
        List<String> codes = new ArrayList<String>();
        for (PanelData panel : MenuPanelManager.getInstance().getVisiblePanels()) {
            codes.add(panel.id());
        }
        return codes;
    }

    /**
     * After the first run's tutorial, signing in on home fetches the account's backup; back on
     * home the popup offers it, and its OK restores the backed-up panels in their order (an id the
     * menu no longer has is left out).
     */
    @Test
    public void popupAfterSigningInOnHomeRestoresTheBackedUpPanels() throws Exception {
        restoreFromPopupAfterSigningInOnHome("backup1", "SHOPPING", "GONE", "ENT");
        assertEquals(Arrays.asList("SHOPPING", "ENT"), visiblePanels().subList(0, 2));
        assertFalse(visiblePanels().contains("NEWS"));
    }

    /**
     * A first run's tutorial, then signing in on home with that backup held for the device; back on
     * home the popup offers it and its OK restores it.
     */
    static void restoreFromPopupAfterSigningInOnHome(String user, String... menuIds) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        StubServerApplication.server.setMenus(5000L, "NEWS", "ENT", "SPORTS", "SHOPPING");
        finishTutorial(firstRunTutorial(), "tutoRecommendLoadingBar2");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        idle(2);
        // the first run's offers on home (shortcuts, location, ...) are declined
        for (int i = 0; i < 5; i++) {
            for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                    idle(1);
                }
            }
        }
        backedUp(menuIds);

        home.pause();
        StubServerApplication.signIn(user);
        AccountSyncHelper.notifyLoginResult(app, LoginType.NORMAL, user, null);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && UserDataBackupManager.getStatus() != UserDataBackupManager.UserDataStatus.GET_COMPLETE; ) {
            idle(1);
        }
        home.resume();
        idle(1);
        backupPopupButton(R.id.btn_menu_backup_start).performClick();
        idle(1);
    }
}
