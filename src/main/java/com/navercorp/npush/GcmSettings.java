/*
 * Finds the GCM intent service class name once per process: the "className" value in the
 * "com.nhn.android.gcm" preferences, otherwise the package name plus ".GcmIntentService", kept in
 * a static field.
 */
package com.navercorp.npush;

import android.content.Context;

public class GcmSettings {
    private static String className = null;

    public static String getIntentServiceClassName(Context context) {
        // After the first call the cached value is returned, so later preference changes are not
        // seen.
        if (className == null) {
            String name = context.getSharedPreferences("com.nhn.android.gcm", Context.MODE_PRIVATE).getString("className", null);
            if (name == null) {
                name = context.getPackageName() + ".GcmIntentService";
            }
            className = name;
        }
        NpushLog.trace("[GcmSettings] Get IntentService ClassName : " + className);
        return className;
    }
}
