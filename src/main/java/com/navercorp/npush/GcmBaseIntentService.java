/*
 * Starts a push-handling service while holding a partial wake lock if the screen is off, and turns
 * GCM registration results and received messages into calls to abstract callbacks. A caller runs
 * startServiceWithWakeLock, which loads the service name once, creates one shared wake lock under
 * the class lock, takes it only when the screen is off, and starts the named class. onHandleIntent
 * then runs on the IntentService worker thread, dispatches by action, and releases the shared lock
 * in its finally block. The name, counter, power manager and wake lock are static, so every
 * subclass instance in the process shares them.
 */
package com.navercorp.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.navercorp.npush.gcm.GcmUtil;

public abstract class GcmBaseIntentService extends IntentService {
    /**
     * Loaded from GcmUtil.getServiceName on the first start call; once non-null it replaces the
     * base name passed to buildServiceName.
     */
    private static String dynamicServiceName;
    /**
     * The class object itself, used to guard creation and release of the shared wake lock between
     * callers and the worker thread.
     */
    private static final Object lock = GcmBaseIntentService.class;
    private static PowerManager powerManager;
    /**
     * Bumped once per constructed instance, so each worker thread name ends in its own number.
     */
    private static int serviceCounter = 0;
    private static WakeLock wakeLock;

    protected abstract void onError(Context context, String error);

    protected abstract void onMessage2(Context context, Intent intent, String message);

    protected abstract void onRegistered2(Context context, String registrationId);

    protected abstract void onUnregistered2(Context context, String registrationId);

    protected GcmBaseIntentService() {
        // Gives the worker thread a name built from "DynamicSenderIds", or from dynamicServiceName
        // if a start call has already loaded it.
        this(buildServiceName("DynamicSenderIds"));
    }

    protected GcmBaseIntentService(String name) {
        super(name);
    }

    /**
     * With dynamicServiceName null and serviceCounter 0, a base of "DynamicSenderIds" gives
     * "IntentService-DynamicSenderIds-1" and leaves the counter at 1.
     */
    private static String buildServiceName(String baseName) {
        StringBuilder stringBuilder = new StringBuilder().append("IntentService-");
        if (dynamicServiceName != null) {
            baseName = dynamicServiceName;
        }
        stringBuilder = stringBuilder.append(baseName).append("-");
        int i = serviceCounter + 1;
        serviceCounter = i;
        String name = stringBuilder.append(i).toString();
        NpushLog.debug("[GcmBaseIntentService] Intent service name: " + name);
        return name;
    }

    public static void startServiceWithWakeLock(Context context, Intent intent, String className) {
        boolean acquired = false;
        try {
            // Looked up only while still null, so a null result from GcmUtil is retried on the
            // next call.
            if (dynamicServiceName == null) {
                dynamicServiceName = GcmUtil.getServiceName(context);
            }
            synchronized (lock) {
                // Created once and then reused; powerManager is set in the same block, so it is
                // non-null whenever wakeLock is.
                if (wakeLock == null) {
                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // PARTIAL_WAKE_LOCK: the CPU keeps running while the screen is off.
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NPUSH_BASE");
                }
            }
            // With the screen on the service is started with no wake lock held.
            if (!powerManager.isScreenOn()) {
                NpushLog.verbose("[GcmBaseIntentService] WakeLock : Acquiring wakelock");
                wakeLock.acquire();
                acquired = true;
            }
            // className must name a service class in this package, because the intent is sent
            // directly to it.
            intent.setClassName(context, className);
            context.startService(intent);
        } catch (Exception e) {
            NpushLog.error("[GcmBaseIntentService] ", e);
            // Releases only a hold taken by this call, so a failed startService does not leave the
            // CPU awake with no service to release it.
            if (acquired) {
                synchronized (lock) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }
        }
    }

    /**
     * REGISTRATION with "fail" goes to onError, with "unregistered" to onUnregistered2, and
     * otherwise to onRegistered2; RECEIVE passes the "content" string of the "gcm_bundle" extra to
     * onMessage2. Other actions do nothing, and a null action or missing bundle throws into the
     * catch block.
     */
    protected void onHandleIntent(Intent intent) {
        try {
            Context applicationContext = getApplicationContext();
            String action = intent.getAction();
            if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                if (intent.getBooleanExtra("fail", false)) {
                    onError(applicationContext, intent.getStringExtra("exception"));
                    // A return inside try still runs the finally block, so the wake lock is
                    // released on every path.
                    return;
                }
                String registrationId = intent.getStringExtra("registration_id");
                if (intent.getBooleanExtra("unregistered", false)) {
                    onUnregistered2(applicationContext, registrationId);
                    return;
                } else {
                    onRegistered2(applicationContext, registrationId);
                    return;
                }
            }
            if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                onMessage2(applicationContext, intent, intent.getBundleExtra("gcm_bundle").getString("content"));
            }
        } catch (Exception e2) {
            NpushLog.error("[GcmBaseIntentService] ", e2);
        } finally {
            // Releases one hold whenever the shared lock is held, whichever call acquired it; a
            // null reference means no start call has run in this process.
            synchronized (lock) {
                if (wakeLock != null) {
                    try {
                        if (wakeLock.isHeld()) {
                            NpushLog.verbose("[GcmBaseIntentService] WakeLock : Releasing wakelock");
                            wakeLock.release();
                        }
                    } catch (Exception e3) {
                        NpushLog.error("[GcmBaseIntentService] ", e3);
                    }
                } else {
                    NpushLog.warn("[GcmBaseIntentService] Wakelock reference is null");
                }
            }
        }
    }
}
