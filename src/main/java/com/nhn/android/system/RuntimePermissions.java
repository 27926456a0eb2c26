/*
 * Maps five request codes to fixed permission groups and routes each answer back to the caller.
 * request checks the group first and answers granted at once; otherwise it parks the callback in
 * sPending under the request code, marks the group as asked in shared preferences and calls
 * ActivityCompat.requestPermissions. onRequestPermissionsResult, called by the activity, takes the
 * callback out, computes the denied list and calls it. Every nested listener type implements
 * OnPermissionResult and reduces that one answer to its own shape; isNeverShowAgain relies on the
 * asked flags.
 */
package com.nhn.android.system;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks for the app's runtime permission groups. Each group has a request code; a request that is
 * already granted answers at once, otherwise the system dialog is shown and the answer comes
 * through onRequestPermissionsResult, which the activity forwards here. The callback gets the
 * request code, whether every permission was granted, and the permissions that were denied. The
 * other callback types below are shapes of that one answer.
 */
public class RuntimePermissions {

    /**
     * Request codes double as keys in sPending and in the "asked_" preference keys, so each must
     * map to a group in permissionsOf.
     */
    public static final int REQUEST_CONTACTS = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_MIC = 3;
    public static final int REQUEST_STORAGE = 4;
    public static final int REQUEST_LOCATION = 5;

    /**
     * Preferences file holding one "asked_<code>" flag per group once it has been requested.
     */
    static final String PREFS = "runtime_permissions";
    /**
     * One waiting callback per request code; a second request with the same code before the answer
     * replaces the first callback, which is then never called.
     */
    static final SparseArray<OnPermissionResult> sPending = new SparseArray<OnPermissionResult>();

    public interface OnPermissionResult {
        void onResult(int requestCode, boolean granted, String[] deniedPermissions);
    }

    public static abstract class RuntimePermissionsCallback implements OnPermissionResult {
        public abstract void onGranted(String[] permissions);

        public abstract void onDenied(String[] permissions);

        /**
         * On a grant the denied list is empty, so onGranted receives the whole group of the
         * request code instead.
         */
        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            if (granted) {
                onGranted(permissionsOf(requestCode));
            } else {
                onDenied(deniedPermissions);
            }
        }
    }

    public static abstract class OnRequestPermissionListener implements OnPermissionResult {
        public abstract void onFinalResult(int requestCode, boolean granted);

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            // onFinalResult receives the code and verdict but not the denied list.
            onFinalResult(requestCode, granted);
        }
    }

    public static abstract class RequestPermissionListener implements OnPermissionResult {
        public abstract void onPermissionResult(boolean granted);

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            onPermissionResult(granted);
        }
    }

    public static abstract class RuntimePermissionCallback implements OnPermissionResult {
        public abstract void onPermissionResult(boolean success);

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            onPermissionResult(granted);
        }
    }

    public static abstract class RequestCallback implements OnPermissionResult {
        public abstract void requestPermissionResult(boolean success);

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            requestPermissionResult(granted);
        }
    }

    /**
     * Told only when the permission is granted.
     */
    public static abstract class PermissionGrant implements OnPermissionResult {
        public abstract void onPermissionGranted();

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            // A denial is dropped without any call.
            if (granted) {
                onPermissionGranted();
            }
        }
    }

    /**
     * Told only when the permission is granted.
     */
    public static abstract class RuntimePermissionResult implements OnPermissionResult {
        public abstract void onChangedPermission();

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            if (granted) {
                onChangedPermission();
            }
        }
    }

    /**
     * Told once the request is answered, whatever the answer.
     */
    public static abstract class OnAfterRequestPermissionListener implements OnPermissionResult {
        public abstract void onAfterRequest();

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            // Runs for a grant, a denial and an already-granted group alike.
            onAfterRequest();
        }
    }

    /** One request's answer as a lambda: whether every permission was granted. */
    public interface GrantListener {
        void onResult(boolean granted);
    }

    /**
     * The answer to one request (onPermitted or onDenied), and, set as sListener, the app-wide
     * hooks for permissions outside the request groups (check, request, guide dialogs). Every
     * method has a default, so each user overrides only its own.
     */
    public static abstract class RuntimePermissionListener implements OnPermissionResult {
        public void onPermitted() {
        }

        public void onDenied() {
        }

        public void showGuideDialog(Context context, boolean finishCallingActivity, String permission,
                String prefsName, boolean isFeatureLab) {
        }

        public void showModuleInstallDialog(Context context, boolean finishCallingActivity, String moduleName) {
        }

        public boolean requestPermission(Context context, String permission) {
            return false;
        }

        public boolean checkPermission(Context context, String permission) {
            // Default checks the single permission the same way the groups are checked.
            return isGranted(context, new String[] { permission });
        }

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            // Splits the verdict into onPermitted and onDenied; the request code and denied list
            // are not passed on.
            if (granted) {
                onPermitted();
            } else {
                onDenied();
            }
        }
    }

    /**
     * Static and app-wide; stays null until something assigns a listener.
     */
    public static RuntimePermissionListener sListener;

    /**
     * Handed the outcome of one request as a PermissionStatus.
     */
    public static abstract class RuntimePermissionsHandler implements OnPermissionResult {

        /**
         * Built by onResult for each answer; its fields are package-private, so handlers outside
         * this package read only all().
         */
        public static class PermissionStatus {
            final boolean granted;
            final String[] deniedPermissions;

            PermissionStatus(boolean granted, String[] deniedPermissions) {
                this.granted = granted;
                this.deniedPermissions = deniedPermissions;
            }

            /** True when every permission asked for was granted. */
            public boolean all() {
                return granted;
            }
        }

        protected abstract void onRuntimePermissionsHandle(PermissionStatus status);

        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            onRuntimePermissionsHandle(new PermissionStatus(granted, deniedPermissions));
        }
    }

    static final String[] CONTACTS = { Manifest.permission.READ_CONTACTS };
    static final String[] CAMERA = { Manifest.permission.CAMERA };
    static final String[] MIC = { Manifest.permission.RECORD_AUDIO };
    /**
     * Storage and location are groups of two; every one of them must be granted for the group to
     * count as granted.
     */
    static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Returns the shared static arrays themselves, so RuntimePermissionsCallback hands onGranted
     * the same array each time.
     */
    static String[] permissionsOf(int requestCode) {
        switch (requestCode) {
            case REQUEST_CONTACTS:
                return CONTACTS;
            case REQUEST_CAMERA:
                return CAMERA;
            case REQUEST_MIC:
                return MIC;
            case REQUEST_STORAGE:
                return STORAGE;
            case REQUEST_LOCATION:
                return LOCATION;
        }
        // An unknown code maps to no permissions; isGranted of an empty array is true, so request
        // answers granted at once for it.
        return new String[0];
    }

    static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * These checks read the current grant state only; they never prompt.
     */
    public static boolean isGrantedContact(Context context) {
        return isGranted(context, CONTACTS);
    }

    public static boolean isGrantedCamera(Context context) {
        return isGranted(context, CAMERA);
    }

    public static boolean isGrantedMic(Context context) {
        return isGranted(context, MIC);
    }

    public static boolean isGrantedStorage(Context context) {
        return isGranted(context, STORAGE);
    }

    public static boolean isGrantedLocation(Context context) {
        return isGranted(context, LOCATION);
    }

    public static boolean isCameraRequestPending(Context context) {
        // Pending from request until onRequestPermissionsResult removes it; a request made with a
        // null callback stores null and so never reads as pending.
        return sPending.get(REQUEST_CAMERA) != null;
    }

    public static boolean isMicRequestPending(Context context) {
        return sPending.get(REQUEST_MIC) != null;
    }

    /**
     * True when the group was asked for before and the system no longer shows its dialog (the user
     * chose "don't ask again").
     */
    public static boolean isNeverShowAgain(Activity activity, int requestCode) {
        // shouldShowRequestPermissionRationale is also false for a group never asked, so the asked
        // flag is checked first to tell that case apart.
        if (!activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("asked_" + requestCode, false)) {
            return false;
        }
        for (String permission : permissionsOf(requestCode)) {
            // One permission of the group both denied and without rationale is enough; a granted
            // permission is skipped.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system screen of an app's details (this app when packageName is null).
     */
    public static void openAppDetailSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName != null ? packageName : context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void requestContacts(Activity activity, OnPermissionResult callback) {
        request(activity, REQUEST_CONTACTS, callback);
    }

    public static void requestCamera(Activity activity, OnPermissionResult callback) {
        request(activity, REQUEST_CAMERA, callback);
    }

    public static void requestCamera(Activity activity, PermissionResultListener listener) {
        request(activity, REQUEST_CAMERA, wrap(listener));
    }

    public static void requestMic(Activity activity, OnPermissionResult callback) {
        request(activity, REQUEST_MIC, callback);
    }

    public static void requestStorage(Activity activity, OnPermissionResult callback) {
        request(activity, REQUEST_STORAGE, callback);
    }

    public static void requestStorage(Activity activity, PermissionResultListener listener) {
        request(activity, REQUEST_STORAGE, wrap(listener));
    }

    public static void requestStorage(Activity activity, final GrantListener listener) {
        request(activity, REQUEST_STORAGE, new OnPermissionResult() {
            public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
                // Passes on only the overall verdict; the denied list is dropped.
                listener.onResult(granted);
            }
        });
    }

    /**
     * onGranted runs only once storage is granted.
     */
    public static void requestStorage(Activity activity, final Function0<Unit> onGranted) {
        request(activity, REQUEST_STORAGE, new OnPermissionResult() {
            public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
                // A denial invokes nothing, so the caller learns of it only by the absence of the
                // call.
                if (granted) {
                    onGranted.invoke();
                }
            }
        });
    }

    public static void requestLocation(Activity activity, OnPermissionResult callback) {
        request(activity, REQUEST_LOCATION, callback);
    }

    /**
     * Adapts the two-argument listener to OnPermissionResult, dropping the denied list; a null
     * listener makes the answer go nowhere.
     */
    static OnPermissionResult wrap(final PermissionResultListener listener) {
        return new OnPermissionResult() {
            public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
                if (listener != null) {
                    listener.onResult(requestCode, granted);
                }
            }
        };
    }

    static void request(Activity activity, int requestCode, OnPermissionResult callback) {
        String[] permissions = permissionsOf(requestCode);
        // Already granted: the callback runs before request returns, with an empty denied list,
        // and nothing is stored or marked as asked.
        if (isGranted(activity, permissions)) {
            if (callback != null) {
                callback.onResult(requestCode, true, new String[0]);
            }
            return;
        }
        // The callback is stored before the system call so the answer can find it; the put happens
        // even for a null callback.
        sPending.put(requestCode, callback);
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply writes the flag asynchronously; isNeverShowAgain reads it later to know the group
        // was asked at least once.
        prefs.edit().putBoolean("asked_" + requestCode, true).apply();
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Hands the system's answer to the callback waiting on that request code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The entry is removed whether or not a callback was waiting, so one answer is delivered
        // at most once.
        OnPermissionResult callback = sPending.get(requestCode);
        sPending.remove(requestCode);
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied. Example: permissions
            // {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE} with results {GRANTED, DENIED} yield
            // denied = [WRITE_EXTERNAL_STORAGE] and granted false.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty permissions array, as when the request is interrupted, counts as not granted
        // even though nothing was denied.
        boolean granted = permissions.length > 0 && denied.isEmpty();
        callback.onResult(requestCode, granted, denied.toArray(new String[denied.size()]));
    }
}
