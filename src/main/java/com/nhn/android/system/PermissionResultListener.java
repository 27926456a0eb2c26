package com.nhn.android.system;

/**
 * Told whether a runtime permission request was granted.
 */
public interface PermissionResultListener {
    void onResult(int requestCode, boolean granted);
}
