package com.nhn.android.search.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.upgrade.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.Callable;

/** The settings' version row against the server stand-in's app version info (the installed app is 811). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class SetupServerTest {

    static String versionState() throws Exception {
        // the version info is kept once fetched: a new start of the app fetches it again
        UpgradeManager.getInstance().clearVersionInfo();
        int asked = StubServerApplication.server.received().size();
        SetupActivity settings = Robolectric.buildActivity(SetupActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !UpgradeManager.getInstance().hasValidInfo(); ) {
            Thread.sleep(20);
        }
        // the fetch thread hands the info to the screen right after keeping it
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StubServerApplication.server.receivedSince(asked).contains(
                "GET http://cdn.portal.example/app/android/search/upgrade/info_android.xml -> 200"));
        return ((TextView) settings.findViewById(R.id.setup_tp_version).findViewById(R.id.listState)).getText().toString();
    }

    /** Starts the home as a later start (the first run's shortcut and location questions behind) until done holds. */
    static void startHome(Callable<Boolean> done) throws Exception {
        ShadowChoreographer.setPaused(true);
        AppPreferences.setBoolean(R.string.pref_key_home_enabled, (Boolean) true);
        AppPreferences.getInstance().putBoolean("keyFirstRun", false);
        AppPreferences.getInstance().putBoolean("keyShoutcutInstalled2", true);
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        StubServerApplication.idleUntil(done);
    }

    /**
     * An update notice (8.2.0, code 820) fetched at the home's start has App info offer that
     * version by its name; a required one (8.3.0) then asks only to update now.
     */
    @Test
    public void appInfoOffersTheNoticesVersionByNameAndARequiredUpdateOnlyUpdates() throws Exception {
        StubServerApplication.server.addNotice("40", "2", "Update", "", "820", "8.2.0", false);
        startHome(() -> AppPreferences.getInstance().getString("KeyNaverSearchLastVersionName", (String) null) != null);
        SetupProgramInfoActivity info = Robolectric.buildActivity(SetupProgramInfoActivity.class).setup().get();
        Button button = (Button) info.findViewById(R.id.setup_program_update_button);
        assertTrue(button.getText().toString(), button.getText().toString().contains("8.2.0"));
        assertTrue(button.isEnabled());

        StubServerApplication.server.addNotice("41", "2", "Update required", "This version no longer works", "830", "8.3.0", true);
        startHome(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update required", shadowOf(update).getTitle().toString());
        assertEquals("지금 업데이트", update.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void versionRowOffersTheUpdateOnlyWhenTheServersVersionIsNewer() throws Exception {
        StubServerApplication.server.setAppVersion(900, "9.0.0", false);
        assertEquals("최신버전 업데이트 하기", versionState());
        StubServerApplication.server.setAppVersion(811, "8.1.1", false);
        assertEquals("", versionState());
    }
}
