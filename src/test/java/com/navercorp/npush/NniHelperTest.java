/*
 * Tests push registration and push delivery through the app's manifest, its receiver and its
 * intent service under Robolectric. broadcast mimics system delivery: it asks the package manager
 * which receivers the manifest declares for an intent and calls NNIBroadcastReceiver directly when
 * it is among them. The services the receiver starts are taken with nextService and run with
 * handleIntent. Requests to the agent show up as broadcasts or service starts with the REGISTER
 * action, and the agent's answers are built in the test and handed straight to NNIIntentService.
 */
package com.navercorp.npush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.navercorp.npush.gcm.GcmInstanceIDService;
import com.navercorp.npush.gcm.GcmService;
import com.nhn.android.login.LoginManagerTest;
import com.nhn.android.search.NNIIntentService;
import com.nhn.android.search.GcmIntentService;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.notification.PushPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** Push registration as PushPlatform starts it, and the agent's answers as the receiver and service take them. */
@RunWith(RobolectricTestRunner.class)
public class NniHelperTest {

    /** The app's registration asks the agent, and device events later register again with the same service ID. */
    @Test
    public void appRegistrationIsRenewedWithItsServiceIdOnDeviceEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering this platform sends the first REGISTER broadcast, which carries the app's
        // service ID.
        PushPlatform.registerPlatform(app, PushPlatform.PUSHPLATFORM_NNI);
        assertEquals("naverapp", lastRegister(app).getStringExtra("serviceId"));

        for (String event : new String[] {"android.intent.action.GTALK_CONNECTED", Intent.ACTION_BOOT_COMPLETED}) {
            // Clearing the recorded broadcasts first lets lastRegister see only the REGISTER sent
            // for this event.
            shadowOf(app).clearBroadcastIntents();
            broadcast(app, new Intent(event));
            // The receiver only starts the service; the renewed REGISTER is sent when the service
            // handles that start.
            Robolectric.buildIntentService(NNIIntentService.class, nextService(app)).create().handleIntent();
            Intent register = lastRegister(app);
            assertEquals("naverapp", register.getStringExtra("serviceId"));
            assertEquals(app.getPackageName(), register.getStringExtra("package"));
        }
    }

    private static Intent lastRegister(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is taken; if nothing was sent, get(-1) throws and the test fails.
        Intent register = sent.get(sent.size() - 1);
        assertEquals("com.nhn.nni.intent.REGISTER", register.getAction());
        return register;
    }

    /** What the system does with a broadcast: the manifest's filters pick the receiver, which gets the intent. */
    private static void broadcast(Application app, Intent intent) {
        // Only receivers whose manifest filters match the intent are returned, so an event that
        // the manifest does not route to NNIBroadcastReceiver never reaches it.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (info.activityInfo.name.equals(NNIBroadcastReceiver.class.getName())) {
                // A new receiver instance is made for each matching entry, as the system does for
                // manifest receivers.
                new NNIBroadcastReceiver().onReceive(app, intent);
            }
        }
    }

    /** Device events as the system broadcasts them reach the receiver through its manifest filters. */
    @Test
    public void receiverForwardsDeviceEventsToTheAppServiceOnlyForOwnPackage() {
        Application app = RuntimeEnvironment.getApplication();
        // A package replaced event for another package must start no service.
        broadcast(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertNull(shadowOf(app).getNextStartedService());

        broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NNIIntentService.class.getName(), started.getComponent().getClassName());
        // Starts caused by device events carry the event flag set to true.
        assertTrue(started.getBooleanExtra("event", false));

        // The same package event for the app's own package does start the service.
        broadcast(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("event", false));

        broadcast(app, new Intent("android.intent.action.GTALK_CONNECTED"));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("event", false));
    }

    /** A push as the agent broadcasts it reaches the app's service; it shows only while signed in. */
    @Test
    public void pushBroadcastReachesTheServiceAndShowsWhenSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The manifest must route both GCM intents, restricted to this package, to the app's GCM
        // services.
        assertEquals(GcmService.class.getName(), pm.resolveService(
                new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()), 0).serviceInfo.name);
        assertEquals(GcmInstanceIDService.class.getName(), pm.resolveService(
                new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName()), 0).serviceInfo.name);
        // A registered platform and target ID are stored before any push arrives.
        PushDataManager.setRegisterPlatform(16, "T-1");
        ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The push content inside the message JSON is what the notification later shows as its
        // text.
        Intent push = new Intent("com.nhn.nni.intent.RECEIVE")
                .putExtra("message", "{\"content\":\"You have mail\",\"p\":\"2,L,mail,123,1\",\"pid\":\"77\"}");
        try {
            // First round signed out, then signed in; the tray count must go from 0 to 1.
            for (String user : new String[] {null, "user1"}) {
                if (user != null) {
                    LoginManagerTest.signIn(user);
                }
                // A fresh copy of the push intent is broadcast each round.
                broadcast(app, new Intent(push));
                Intent started = nextService(app);
                assertEquals(NNIIntentService.class.getName(), started.getComponent().getClassName());
                Robolectric.buildIntentService(NNIIntentService.class, started).create().handleIntent();
                // the agent is asked to keep the registration
                assertEquals("com.nhn.nni.intent.REGISTER", nextService(app).getAction());
                assertEquals(user == null ? 0 : 1, tray.size());
            }
            assertEquals("You have mail", tray.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            // Signing out in finally keeps a failed assertion from leaving a signed-in user
            // behind.
            LoginManagerTest.signOutForNextTest();
        }
    }

    /** The next service started, past the GCM registration result that a sign-in sends from a worker thread. */
    static Intent nextService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        // GcmIntentService starts are skipped; the loop stops at a null, at an intent with no
        // component such as a bare REGISTER action, or at any other class.
        while (started != null && started.getComponent() != null
                && started.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    @Test
    public void registrationAnswerStoresAndUnregisterClearsTheTargetId() {
        Application app = RuntimeEnvironment.getApplication();
        // A registration answer's targetId is stored in the preference named "NNI Target ID".
        Intent registered = new Intent("com.nhn.nni.intent.REGISTRATION").putExtra("targetId", "T-1");
        Robolectric.buildIntentService(NNIIntentService.class, registered).create().handleIntent();
        assertEquals("T-1", NniHelper.getPreference(app, "NNI Target ID"));

        // An answer flagged isUnregistered removes that preference, so reading it back gives null.
        Intent unregistered = new Intent("com.nhn.nni.intent.REGISTRATION").putExtra("isUnregistered", true);
        Robolectric.buildIntentService(NNIIntentService.class, unregistered).create().handleIntent();
        assertNull(NniHelper.getPreference(app, "NNI Target ID"));
    }
}
