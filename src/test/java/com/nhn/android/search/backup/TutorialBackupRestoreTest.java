package com.nhn.android.search.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.provider.Settings;

import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The tutorial's backup scene, with the backup API and the home menu served by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class TutorialBackupRestoreTest {

    /** Signed in on the first run with an account without an age-band digest, the tutorial offers the backup and restores its panels. */
    @Test
    public void tutorialRestoresTheBackupWithoutAnAgeBandDigest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1b2c3d4e5f607182");
        StubServerApplication.server.setMenus(5000L, "NEWS", "ENT", "SPORTS", "SHOPPING");
        StubServerApplication.signIn("tuto1");
        BackupPopupTest.backedUp("SPORTS", "SHOPPING");

        BackupPopupTest.finishTutorial(BackupPopupTest.firstRunTutorial(), "preference_backupdata2_restore_btn");
        assertEquals(Arrays.asList("SPORTS", "SHOPPING"), BackupPopupTest.visiblePanels().subList(0, 2));
        assertFalse(BackupPopupTest.visiblePanels().contains("NEWS"));
    }
}
