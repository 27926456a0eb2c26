package com.nhn.android.search.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.setup.control.CheckBoxPreference;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.system.DeviceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The settings backup against the server stand-in, which keeps what each device posted: the
 * tutorial's fetch for a signed-in user finds nothing at first, then the home's panels that the
 * device backed up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class BackupServerTest {

    /** The tutorial's backup fetch; returns the result code and the backup read, null when none came. */
    static Object[] fetch() throws Exception {
        final Object[] got = { null, null };
        UserDataBackupManager.getBackupInfoForTutorial(new UserDataBackupManager.ResultListener() {
            @Override
            public void onResult(int result, BackupController data) {
                got[0] = result;
                got[1] = data;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; got[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    @Test
    public void backedUpPanelsAreFetchedBackForTheDevice() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        StubServerApplication.signIn("saver1");
        // nothing backed up yet: 204
        Object[] first = fetch();
        assertEquals(1, first[0]);
        assertNull(first[1]);

        int asked = StubServerApplication.server.received().size();
        UserDataBackupManager.backupAll(true);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !StubServerApplication.server.receivedSince(asked).toString()
                .contains("POST /mobileapps/main/setting/v2/" + DeviceID.getUniqueDeviceId(RuntimeEnvironment.getApplication())); ) {
            Thread.sleep(20);
        }
        List<String> panels = new ArrayList<String>();
        for (PanelData panel : MenuPanelManager.getInstance().getVisiblePanels()) {
            panels.add(panel.id());
        }
        BackupController backup = (BackupController) fetch()[1];
        assertEquals(panels, backup.menuBackup.menuIds);
        assertTrue(backup.fontBackup != null && backup.settingsBackup != null);

        // signed out (the mistake): the tutorial asks for no backup
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        asked = StubServerApplication.server.received().size();
        UserDataBackupManager.getBackupInfoForTutorial(null);
        assertFalse(StubServerApplication.server.receivedSince(asked).toString().contains("/setting/v2/"));
    }
    /**
     * The device id stored when the backup was made (an IMEI before Android 6, ANDROID_ID since)
     * still finds that backup after the device's own id has changed.
     */
    @Test
    public void backupIsFetchedUnderTheStoredDeviceIdAfterTheIdChanges() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        String oldId = DeviceID.getUniqueDeviceId(RuntimeEnvironment.getApplication());
        AppPreferences.putString(R.string.pref_key_backup_device_id, oldId);
        StubServerApplication.signIn("saver3");

        int asked = StubServerApplication.server.received().size();
        UserDataBackupManager.backupAll(true);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !StubServerApplication.server.receivedSince(asked).toString()
                .contains("POST /mobileapps/main/setting/v2/" + oldId); ) {
            Thread.sleep(20);
        }

        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "1b2c3d4e5f607182");
        BackupController backup = (BackupController) fetch()[1];
        assertTrue(backup != null && backup.menuBackup != null);
    }

    /**
     * Once the sign-in's backup check has answered, the backup that follows the popup restore and
     * a setting changed later on the settings screen reach the backup API (GET shows both).
     */
    @Test
    public void restoreAndALaterSettingAreBackedUpAfterSigningIn() throws Exception {
        BackupPopupTest.restoreFromPopupAfterSigningInOnHome("backup2", "SPORTS", "MY", "ENT");
        assertTrue(backupHolds("\"menuIds\":[\"SPORTS\",\"ENT\""));

        Intent setting = new Intent(Intent.ACTION_VIEW, Uri.parse("naverapp://setting"))
                .setClass(RuntimeEnvironment.getApplication(), SchemeProcessActivity.class);
        Robolectric.buildActivity(SchemeProcessActivity.class, setting).setup();
        Activity setup = BackupPopupTest.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((CheckBoxPreference) setup.findViewById(R.id.search_use_quicksearchbar)).checkBox.performClick();
        assertTrue(backupHolds("\"notiSearchBar\":\"Y\""));
    }

    /** Whether the device's backup at the stand-in comes to hold that text within 10 s. */
    static boolean backupHolds(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; BackupPopupTest.idle(1)) {
            HttpURLConnection get = (HttpURLConnection) new URL(UserDataBackupManager.getBackupUrl()).openConnection();
            if (get.getResponseCode() == 200 && new Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
