package com.navercorp.npush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.nhn.android.search.NNIIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push registration as PushPlatform starts it, and the agent's answers as the receiver and service take them. */
@RunWith(RobolectricTestRunner.class)
public class NniHelperTest {

    @Test
    public void registerAsksTheAgentAndKeepsTheServiceId() {
        Application app = RuntimeEnvironment.getApplication();
        NniHelper.register(app, "naverapp");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent register = sent.get(sent.size() - 1);
        assertEquals("com.nhn.nni.intent.REGISTER", register.getAction());
        assertEquals("naverapp", register.getStringExtra("serviceId"));
        assertEquals(app.getPackageName(), register.getStringExtra("package"));
        assertEquals("naverapp", NniHelper.getPreference(app, "NNI Service ID"));
    }

    @Test
    public void receiverForwardsDeviceEventsToTheAppServiceOnlyForOwnPackage() {
        Application app = RuntimeEnvironment.getApplication();
        NNIBroadcastReceiver receiver = new NNIBroadcastReceiver();

        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertNull(shadowOf(app).getNextStartedService());

        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NNIIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("event", false));
    }

    @Test
    public void registrationAnswerStoresAndUnregisterClearsTheTargetId() {
        Application app = RuntimeEnvironment.getApplication();
        Intent registered = new Intent("com.nhn.nni.intent.REGISTRATION").putExtra("targetId", "T-1");
        Robolectric.buildIntentService(NNIIntentService.class, registered).create().handleIntent();
        assertEquals("T-1", NniHelper.getPreference(app, "NNI Target ID"));

        Intent unregistered = new Intent("com.nhn.nni.intent.REGISTRATION").putExtra("isUnregistered", true);
        Robolectric.buildIntentService(NNIIntentService.class, unregistered).create().handleIntent();
        assertNull(NniHelper.getPreference(app, "NNI Target ID"));
    }
}
