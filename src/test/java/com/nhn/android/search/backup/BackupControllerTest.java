package com.nhn.android.search.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.proguard.LoginPreferenceManager;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackupControllerTest {

    /** Test-only sign-in: what the sign-in module leaves after a successful login of id (its broadcast is not sent). */
    public static LoginResult signIn(String id) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginResult result = new LoginResult();
        String xml = "<nid><loginInfo><code>SUCCESS</code></loginInfo><additionalUserInfo><id>" + id
                + "</id></additionalUserInfo></nid>";
        result.setResponseData(200, "text/xml", new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
        result.mAccountInfo.mEffectiveId = id;
        new LoginPreferenceManager(context).saveLoginResult(result);
        CookieUtil.setCookie(CookieUtil.COOKIE_DOMAIN_NID, Arrays.asList("NID_AUT=aut-" + id, "NID_SES=ses-" + id));
        return result;
    }

    /** The cookie store and the stored result outlive a Robolectric test: leave them signed out. */
    public static void signOut() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        new LoginPreferenceManager(RuntimeEnvironment.getApplication()).saveLoginResult(new LoginResult());
    }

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
}
