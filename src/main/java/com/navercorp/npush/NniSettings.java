package com.navercorp.npush;

import android.content.Context;

import com.navercorp.nni.NniLog;

public class NniSettings {
    private static String className = null;

    public static String getIntentServiceClassName(Context context) {
        // Looked up once from preferences "com.navercorp.nni", key "className", defaulting to
        // "<package>.NNIIntentService". The first result is kept for the rest of the process.
        if (className == null) {
            String string = context.getSharedPreferences("com.navercorp.nni", 0).getString("className", null);
            if (string == null) {
                string = context.getPackageName() + ".NNIIntentService";
            }
            className = string;
        }
        NniLog.trace("[NNISettings] Get IntentService ClassName : " + className);
        return className;
    }
}
