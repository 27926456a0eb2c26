package com.navercorp.npush.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.navercorp.npush.GcmBaseIntentService;

import java.util.concurrent.atomic.AtomicInteger;

public class GcmUtil {

    protected static AtomicInteger counter = new AtomicInteger();

    /**
     * Returns the sender id stored in the preferences.
     *  
     * @param context application's context.
     * @return registered sender id
     */
    public static String getSenderId(Context context) {
        return getString(context, "senderId");
    }

    protected static String getString(Context context, String key) {
        // getString and putString must use this same file name.
        SharedPreferences prefs = context.getSharedPreferences("com.nhn.android.gcm", Context.MODE_PRIVATE);
        // Returns null when the key has never been stored or was removed.
        return prefs.getString(key, null);
    }

    

    /**
     * Dispatches the intent to the configured intent service.
     *  
     * @param context application's context.
     * @param intent intent to dispatch.
     */
    protected static void dispatchIntent(Context context, Intent intent) {
        GcmBaseIntentService.startServiceWithWakeLock(context, intent, com.navercorp.npush.GcmSettings.getIntentServiceClassName(context));
    }


    protected static boolean putString(Context context, String key, String data) {
        SharedPreferences prefs = context.getSharedPreferences("com.nhn.android.gcm", Context.MODE_PRIVATE);

        boolean result;

        // A null value deletes the key rather than storing null, so a later getString returns
        // null.
        if (data == null) {
            // commit writes synchronously and returns false if the write fails. The caller gets
            // that result.
            result = prefs.edit().remove(key).commit();
        } else {
            result = prefs.edit().putString(key, data).commit();
        }
        return result;
    }

    /**
     * Starts registration with the given sender id in the background.
     *  
     * @param context application's context.
     * @param senderId application's sender id.
     */
    public static void register(Context context, String senderId) {
        // Registration runs in the background, so this returns before it finishes.
        new RegisterTask(context, senderId).execute();
    }

    /**
     * 0 when the app declares the permissions that push needs, else -1.
     */
    public static int checkManifest(Context context) {
        android.content.pm.PackageManager pm = context.getPackageManager();
        return (pm.checkPermission("android.permission.INTERNET", context.getPackageName())
                == android.content.pm.PackageManager.PERMISSION_GRANTED) ? 0 : -1;
    }

    /**
     * Class name of the intent service that handles push intents.
     */
    public static String getServiceName(Context context) {
        return com.navercorp.npush.GcmSettings.getIntentServiceClassName(context);
    }
}
