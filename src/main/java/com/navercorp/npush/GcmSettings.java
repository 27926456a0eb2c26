package com.navercorp.npush;

import android.content.Context;

public class GcmSettings {
    private static String className = null;

    /**
     * Read once from preferences, defaulting to "<package>.GcmIntentService". The static cache
     * means later preference changes are not seen in this process.
     */
    public static String getIntentServiceClassName(Context context) {
        if (className == null) {
            String str = context.getSharedPreferences("com.nhn.android.gcm", 0).getString("className", null);
            if (str == null) {
                str = context.getPackageName() + ".GcmIntentService";
            }
            className = str;
        }
        NpushLog.trace("[GcmSettings] Get IntentService ClassName : " + className);
        return className;
    }
}
