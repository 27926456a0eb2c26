package com.nhn.android.search.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.navercorp.npush.gcm.GcmInstanceIDService;
import com.navercorp.npush.gcm.GcmUtil;
import com.nhn.android.search.GcmIntentService;
import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration as the push agent starts it: GCM asks Play services (missing here) for a token. */
@RunWith(RobolectricTestRunner.class)
public class PushPlatformTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The next REGISTRATION intent started for the app's GCM intent service, waited for up to 10 s. */
    private Intent nextRegistration() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && "com.google.android.c2dm.intent.REGISTRATION".equals(started.getAction())) {
                assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
                return started;
            }
            if (started == null) {
                Thread.sleep(10);
            }
        }
        return null;
    }

    /**
     * Signed out, starting push does nothing; signed in, GCM registration asks for a token and its
     * result (Play services missing) reaches the intent service, which registers no platform; a
     * token refresh asks again for the stored sender id.
     */
    @Test
    public void gcmRegistrationResultReachesTheIntentService() throws Exception {
        assertFalse(PushCoreAgent.startPushNoti());

        StubServerApplication.signIn("push1");
        assertTrue(PushCoreAgent.startPushNoti());
        Intent result = nextRegistration();
        assertNotNull(result);
        assertTrue(result.getBooleanExtra("fail", false));
        assertEquals("MISSING_INSTANCEID_SERVICE", result.getStringExtra("exception"));
        assertEquals("YOUR_GCM_SENDER_ID", GcmUtil.getSenderId(app));
        Robolectric.buildIntentService(GcmIntentService.class, result).create().handleIntent();
        assertEquals(-1, PushDataManager.getRegisteredPushPlatform());

        Robolectric.buildService(GcmInstanceIDService.class).create().get().onTokenRefresh();
        assertNotNull(nextRegistration());
    }
}
