package com.nhn.android.search.ui.common;

import android.app.Activity;

import com.nhn.android.system.RuntimePermissions;

/**
 * What a screen does when a runtime permission it asked for is denied: when the user chose never
 * to be asked again, the app's settings page is opened so the permission can be granted there.
 */
public class PermissionDeniedHandler {

    public static void onDenied(Activity activity, int requestCode) {
        if (activity != null && RuntimePermissions.isNeverShowAgain(activity, requestCode)) {
            RuntimePermissions.openAppDetailSettings(activity, null);
        }
    }
}
