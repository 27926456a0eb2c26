/*
 * Finds the NNI intent service class name once per process: the "className" value in the
 * "com.navercorp.nni" preferences, otherwise the package name plus ".NNIIntentService", kept in a
 * static field.
 */
package com.navercorp.npush;

import android.content.Context;

import com.navercorp.nni.NniLog;

public class NniSettings {
    private static String className = null;

    public static String getIntentServiceClassName(Context context) {
        // Once cached, later preference changes are not seen.
        if (className == null) {
            String name = context.getSharedPreferences("com.navercorp.nni", Context.MODE_PRIVATE).getString("className", null);
            if (name == null) {
                name = context.getPackageName() + ".NNIIntentService";
            }
            className = name;
        }
        NniLog.trace("[NNISettings] Get IntentService ClassName : " + className);
        return className;
    }
}
