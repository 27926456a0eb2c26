/*
 * Sends system and package broadcasts on to the NNI intent service. A package-replaced broadcast
 * for another package is dropped. Event-type actions get a boolean "event" extra, and the intent
 * is then passed to NniBaseIntentService.startServiceWithWakeLock with the class name from
 * NniSettings.
 */
package com.navercorp.npush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.navercorp.nni.NniLog;

public class NNIBroadcastReceiver extends BroadcastReceiver {
    /**
     * The boolean "event" extra set here sends the intent to the last branch of
     * NniBaseIntentService.onHandleIntent, which asks for registration again; other actions pass
     * through unchanged.
     */
    protected void markEventIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals("android.intent.action.GTALK_CONNECTED") || action.equals(Intent.ACTION_POWER_CONNECTED) || action.equals(Intent.ACTION_POWER_DISCONNECTED) || action.equals(Intent.ACTION_USER_PRESENT)) {
            intent.putExtra("event", true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NniLog.debug("[NNIBroadcastReceiver] onReceive: " + intent.getAction());
        // For PACKAGE_REPLACED the data is a package URI, and its scheme-specific part is the
        // package name that was updated.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            NniLog.debug("[NNIBroadcastReceiver] " + intent.getData().getSchemeSpecificPart());
            // Only react to updates of this application's own package
            if (!context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                return;
            }
        }
        markEventIntent(intent);
        String className = NniSettings.getIntentServiceClassName(context);
        NniLog.debug("[NNIBroadcastReceiver] IntentService class: " + className);
        NniBaseIntentService.startServiceWithWakeLock(context, intent, className);
    }
}
