package com.nhn.android.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Which home-screen launcher the device uses.
 */
public class LauncherInfo {

    /**
     * Package name of the default home launcher, or null when none is set.
     */
    public static String getCurrenrHomeScreenLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }
}
