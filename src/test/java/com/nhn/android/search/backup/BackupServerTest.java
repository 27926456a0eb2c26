package com.nhn.android.search.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.system.DeviceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
}
