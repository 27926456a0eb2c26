package com.nhn.android.search.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupControllerTest {

    /** Backed-up settings are written with Y/N flags and numeric times, and a server answer in that form is read back and its time kept. */
    @Test
    public void settingsBackupRoundTrip() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean("keyRecordHistory", false);
        prefs.putBoolean("keySettingNotiSearchBar", true);

        JsonObject json = JsonHelper.toJsonObject(new BackupPreferences(1234L));
        JsonObject defaults = json.getAsJsonObject("defaults");
        assertEquals("N", defaults.get("recordHistory").getAsString());
        assertEquals("Y", defaults.get("notiSearchBar").getAsString());
        assertEquals("Y", defaults.get("notiAppUpdate").getAsString());
        assertEquals(1234L, json.get("timestamp").getAsLong());

        JsonObject answer = new JsonObject();
        answer.add("settingsBackup", json);
        BackupController controller = BackupController.restore(answer.toString());
        assertEquals(json, JsonHelper.toJsonObject(controller.settingsBackup));
        assertEquals(1234L, controller.flushAndGetTime(UserDataBackupManager.BackupApiType.PREFERENCE));
        assertEquals(1234L, AppPreferences.getLongPref(R.string.my_preference_backup_time));
        assertEquals(0L, controller.flushAndGetTime(UserDataBackupManager.BackupApiType.FAVORITE_SERVICE));

        // Flags written as JSON booleans are read too.
        BackupController plain = BackupController.restore("{\"settingsBackup\":{\"enabled\":true,\"timestamp\":5}}");
        assertTrue(plain.settingsBackup.enabled);
        assertFalse(JsonHelper.fromJson("{\"enabled\":\"N\"}", BackupPreferences.class).enabled);
    }

    /** A server answer without a font state gives no font time, and the menu's time is not written for it. */
    @Test
    public void fontTimeOfAnAnswerWithoutFontState() {
        long menuTime = AppPreferences.getLong(R.string.pref_key_backup_menu_timestamp);
        BackupController controller = BackupController.restore("{\"menuBackup\":{\"timestamp\":77}}");
        assertEquals(0L, controller.flushAndGetTime(UserDataBackupManager.BackupApiType.FONT));
        assertEquals(menuTime, AppPreferences.getLong(R.string.pref_key_backup_menu_timestamp));
    }

    /** A backup whose only state is a font size the app does not offer holds nothing to restore. */
    @Test
    public void unknownFontAloneIsNoBackupData() {
        BackupController controller = BackupController.restore("{\"fontBackup\":{\"fontCode\":\"NO_SUCH_SIZE\",\"timestamp\":5}}");
        assertFalse(controller.hasBackupData());
    }
}
