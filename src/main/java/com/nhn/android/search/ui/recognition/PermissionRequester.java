package com.nhn.android.search.ui.recognition;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * One pending runtime-permission request of a recognition screen. The permission is given by the
 * request code used with RuntimePermissions (1 contacts, 2 camera, 3 microphone, 4 storage,
 * 5 location). A grant that happens away from the screen (for example in the settings page) is
 * seen by isGranted until complete() is called.
 */
public class PermissionRequester {
    private static final String[] PERMISSIONS = {
            null,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    final Activity activity;
    public final int permission;
    private PermissionResultListener listener;
    private boolean completed = false;

    public PermissionRequester(Activity activity, int permission) {
        this.activity = activity;
        this.permission = permission;
    }

    public void setListener(PermissionResultListener listener) {
        this.listener = listener;
    }

    private boolean hasPermission() {
        return activity != null && permission > 0 && permission < PERMISSIONS.length
                && ContextCompat.checkSelfPermission(activity, PERMISSIONS[permission]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers at once when the permission is already held; otherwise asks the system, and the
     * answer is picked up through isGranted when the screen resumes.
     */
    public void request() {
        if (hasPermission()) {
            if (listener != null) {
                listener.onResult(permission, true);
            }
        } else if (activity != null && permission > 0 && permission < PERMISSIONS.length) {
            ActivityCompat.requestPermissions(activity, new String[] { PERMISSIONS[permission] }, permission);
        }
    }

    public boolean isGranted() {
        return !completed && hasPermission();
    }

    public void complete() {
        completed = true;
    }
}
