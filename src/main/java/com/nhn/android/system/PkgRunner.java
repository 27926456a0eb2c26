package com.nhn.android.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts another installed app by its package name.
 */
public class PkgRunner {

    /**
     * Launches the package's main activity. When it is not installed and goToMarket is set, the
     * package's market page opens instead. Returns false when nothing could be started.
     */
    public static boolean startPackage(Context context, String packageName, boolean goToMarket) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            if (!goToMarket) {
                return false;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
