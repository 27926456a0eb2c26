package com.nhn.android.search.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.nhn.android.search.GcmIntentService;
import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The push settings API against the server stand-in: a device token the push platform registers
 * initializes the device's push settings on the server, which gives the device its app key and
 * keeps it when the token changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class PushServerTest {

    /** The push platform hands the app its device token (the registration intent). */
    static void registered(String token) throws Exception {
        final int asked = StubServerApplication.server.received().size();
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", token)
                .setClass(RuntimeEnvironment.getApplication(), GcmIntentService.class);
        Robolectric.buildService(GcmIntentService.class, registration).create().startCommand(0, 1);
        StubServerApplication.idleUntil(() -> StubServerApplication.server.received().size() > asked);
    }

    @Test
    public void registeredDeviceGetsItsAppKeyAndKeepsItForANewToken() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7e1c0de0000002");
        // signed out (the mistake): nothing is asked of the server
        registered("token-0");
        assertFalse(StubServerApplication.server.received().toString().contains("/mobileapps/me/push/"));

        StubServerApplication.signIn("pusher1");
        registered("token-1");
        StubServerApplication.idleUntil(() -> PushDataManager.getUuid(RuntimeEnvironment.getApplication()) != null);
        assertTrue(StubServerApplication.server.received().toString().contains("GET http://apis.portal.example/mobileapps/me/push/initializeConfigs.json?deviceToken="));
        String appKey = PushDataManager.getUuid(RuntimeEnvironment.getApplication());
        assertTrue(appKey, appKey.startsWith("AK"));

        // a new token for the same device: initialized again, with the same app key
        registered("token-2");
        StubServerApplication.idleUntil(() -> !PushCoreAgent.initializeProcessing
                && StubServerApplication.server.received().toString().split("initializeConfigs.json").length - 1 == 2);
        assertEquals(appKey, PushDataManager.getUuid(RuntimeEnvironment.getApplication()));
        assertEquals(2, StubServerApplication.server.received().toString().split("initializeConfigs.json").length - 1);
    }
}
