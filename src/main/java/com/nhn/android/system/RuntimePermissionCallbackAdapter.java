package com.nhn.android.system;

/**
 * A permission callback that overrides only what it needs: onAccept when granted, onDeny when not.
 */
public abstract class RuntimePermissionCallbackAdapter implements RuntimePermissions.OnPermissionResult {

    public void onAccept() {
    }

    public void onDeny() {
    }

    @Override
    public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
        if (granted) {
            onAccept();
        } else {
            onDeny();
        }
    }
}
