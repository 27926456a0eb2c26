/*
 * Starts the NNI intent service under a partial wake lock when the screen is off, following the
 * same static wake lock pattern as GcmBaseIntentService, and dispatches NNI intents to abstract
 * callbacks. Registration results update the stored "NNI Target ID" preference. Received messages
 * first send a register request and then reach onMessage3 with text from extractMessage. Intents
 * flagged by NNIBroadcastReceiver re-request registration with the stored service name and target
 * ID. The finally block in onHandleIntent releases the shared wake lock on every path.
 */
package com.navercorp.npush;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.navercorp.nni.NniLog;

public abstract class NniBaseIntentService extends IntentService {
    private static final Object lock = NniBaseIntentService.class;
    private static PowerManager powerManager;
    private static int serviceCounter = 0;
    /**
     * Loaded from the "NNI Service Name" preference on the first start call and used in place of
     * the base name in buildServiceName.
     */
    private static String serviceName;
    private static WakeLock wakeLock;

    protected abstract void onMessage3(Context context, Intent intent, String message);

    protected abstract void onRegistered3(Context context, String targetId);

    protected abstract void onUnregistered3(Context context, String targetId);

    protected NniBaseIntentService() {
        this(buildServiceName("DynamicSenderIds"));
    }

    protected NniBaseIntentService(String name) {
        super(name);
    }

    /**
     * Does nothing by default; onHandleIntent calls it only for EVENT intents with no string
     * "event" extra.
     */
    protected void onEvent(Context context, Intent intent) {
    }

    /**
     * Returns the first non-null of the "message", "payload", "msg" and "content" string extras,
     * or null for a null intent or when none is present.
     */
    static String extractMessage(Intent intent) {
        String extra = null;
        if (intent != null) {
            extra = intent.getStringExtra("message");
            if (extra == null) {
                extra = intent.getStringExtra("payload");
            }
            if (extra == null) {
                extra = intent.getStringExtra("msg");
            }
            if (extra == null) {
                extra = intent.getStringExtra("content");
            }
        }
        return extra;
    }

    /**
     * With serviceName null and serviceCounter 0, "DynamicSenderIds" gives
     * "IntentService-DynamicSenderIds-1".
     */
    private static String buildServiceName(String baseName) {
        StringBuilder stringBuilder = new StringBuilder().append("IntentService-");
        if (serviceName != null) {
            baseName = serviceName;
        }
        stringBuilder = stringBuilder.append(baseName).append("-");
        int i = serviceCounter + 1;
        serviceCounter = i;
        String name = stringBuilder.append(i).toString();
        NniLog.debug("[NNIBaseIntentService] Intent service name: " + name);
        return name;
    }

    public static void startServiceWithWakeLock(Context context, Intent intent, String className) {
        boolean acquired = false;
        try {
            if (serviceName == null) {
                serviceName = NniHelper.getPreference(context, "NNI Service Name");
            }
            synchronized (lock) {
                // Created once under the lock; powerManager is set in the same block, so the
                // screen check below never sees it null after this point.
                if (wakeLock == null) {
                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NPUSH_BASE");
                }
            }
            if (!powerManager.isScreenOn()) {
                NniLog.verbose("[BaseIntentService] WakeLock : Acquiring wakelock");
                wakeLock.acquire();
                acquired = true;
            }
            intent.setClassName(context, className);
            context.startService(intent);
        } catch (Exception e) {
            NniLog.error("[BaseIntentService] ", e);
            // Only a hold taken by this call is released, so a failed startService does not leave
            // the lock held.
            if (acquired) {
                synchronized (lock) {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        NniLog.verbose("[BaseIntentService] WakeLock : Releasing wakelock");
                        wakeLock.release();
                    }
                }
            }
        }
    }

    /**
     * Builds a REGISTER intent limited by setPackage to this app's own package. It carries a
     * broadcast PendingIntent (empty intent, request code 0) under "app", fixed "serviceid" and
     * "requestCode" 5, and copies "serviceId" and "eventId" from the received intent, which are
     * null if absent.
     */
    protected void sendRegisterIntent(Context context, Intent baseIntent) {
        Intent intent = new Intent("com.nhn.nni.intent.REGISTER");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("serviceid", "nniclient_self");
        intent.putExtra("requestCode", 5);
        intent.putExtra("serviceId", baseIntent.getStringExtra("serviceId"));
        intent.putExtra("eventId", baseIntent.getStringExtra("eventId"));
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    protected void onHandleIntent(Intent intent) {
        try {
            Context applicationContext = getApplicationContext();
            String action = intent.getAction();
            if (action.equals("com.nhn.nni.intent.REGISTRATION")) {
                if (intent.getBooleanExtra("isUnregistered", false)) {
                    NniLog.info(NniBaseIntentService.class.getSimpleName() + ".UNREGISTERED()" + intent.getExtras());
                    // The stored target ID is cleared before onUnregistered3 runs.
                    NniHelper.setPreference(applicationContext, "NNI Target ID", null);
                    onUnregistered3(applicationContext, intent.getStringExtra("targetId"));
                } else {
                    NniLog.info(NniBaseIntentService.class.getSimpleName() + ".REGISTERED()" + intent.getExtras());
                    String targetId = intent.getStringExtra("targetId");
                    onRegistered3(applicationContext, targetId);
                    // Stored only after onRegistered3 returns, so during the callback the
                    // preference still holds the previous ID.
                    NniHelper.setPreference(applicationContext, "NNI Target ID", targetId);
                }
            } else if (action.equals("com.nhn.nni.intent.RECEIVE")) {
                // The register request goes out first; if it throws, onMessage3 is skipped and the
                // exception is logged.
                sendRegisterIntent(applicationContext, intent);
                onMessage3(applicationContext, intent, extractMessage(intent));
            } else if (action.equals("com.nhn.nni.intent.EVENT")) {
                // EVENT intents that carry a string "event" extra are ignored here.
                if (intent.getStringExtra("event") == null) {
                    onEvent(applicationContext, intent);
                }
            } else if (intent.getBooleanExtra("event", false)) {
                NniLog.info("[BaseIntentService] NNI Other Event");
                NniHelper.Registrar.requestRegister(applicationContext, NniHelper.getPreference(applicationContext, "NNI Service Name"), NniHelper.getPreference(applicationContext, "NNI Target ID"));
            }
        } catch (Exception e2) {
            NniLog.error("[BaseIntentService] ", e2);
        } finally {
            // Runs after every branch and after a caught exception, releasing one hold of the
            // shared lock if it is held.
            synchronized (lock) {
                if (wakeLock != null) {
                    try {
                        if (wakeLock.isHeld()) {
                            NniLog.verbose("[BaseIntentService] WakeLock : Releasing wakelock");
                            wakeLock.release();
                        }
                    } catch (Exception e3) {
                        NniLog.error("[BaseIntentService] ", e3);
                    }
                } else {
                    NniLog.warn("[BaseIntentService] Wakelock reference is null");
                }
            }
        }
    }
}
