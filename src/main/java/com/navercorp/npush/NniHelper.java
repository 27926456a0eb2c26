package com.navercorp.npush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.navercorp.nni.NniLog;

/**
 * Entry to the NNI push agent, a separate app on the device: registration and keep-alive are
 * intents to it, and its answers come back to NniBaseIntentService. Without the agent nothing
 * registers and no token arrives.
 */
public class NniHelper {
    static final String PREFS = "com.nhn.android.nni";
    static final String ACTION_REGISTER = "com.nhn.nni.intent.REGISTER";
    static final String ACTION_UNREGISTER = "com.nhn.nni.intent.UNREGISTER";
    static final String ACTION_KEEP_ALIVE = "com.nhn.nni.intent.KEEPALIVE";

    /**
     * Sends the registration request of a service to the agent.
     */
    public static class Registrar {
        public static void requestRegister(Context context, String serviceId) {
            requestRegister(context, serviceId, null);
        }

        /**
         * Registers again for a service, with the target id the agent gave before (may be null).
         */
        public static void requestRegister(Context context, String serviceId, String targetId) {
            Intent intent = new Intent(ACTION_REGISTER);
            intent.putExtra("serviceId", serviceId);
            intent.putExtra("targetId", targetId);
            intent.putExtra("package", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * 0 when the app declares the permissions that push needs, else -1.
     */
    public static int checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission("android.permission.INTERNET", context.getPackageName()) != PackageManager.PERMISSION_GRANTED
                || pm.checkPermission("android.permission.WAKE_LOCK", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            NniLog.warn("[NniHelper] missing permission");
            return -1;
        }
        return 0;
    }

    public static void setKeepAlive(Context context, long intervalMillis) {
        setPreference(context, "NNI Keep Alive", String.valueOf(intervalMillis));
        Intent intent = new Intent(ACTION_KEEP_ALIVE);
        intent.putExtra("interval", intervalMillis);
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void register(Context context, String serviceId) {
        setPreference(context, "NNI Service Name", serviceId);
        Registrar.requestRegister(context, serviceId);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent(ACTION_UNREGISTER);
        intent.putExtra("serviceId", getPreference(context, "NNI Service Name"));
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
        setPreference(context, "NNI Target ID", null);
    }

    public static String getPreference(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void setPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
