package com.nhn.android.search.ui.recognition;

import android.app.Activity;
import android.view.View;

import com.nhn.android.guitookit.AutoFragment;
import com.nhn.android.system.RuntimePermissions;

/**
 * Holds at most one pending permission request at a time.
 */
public class RecognitionFragment extends AutoFragment {

    PermissionRequester permissionRequester = null;

    /**
     * A grant completes the pending requester, if this fragment made one (the screens also ask
     * through RuntimePermissions directly). When denied with "never ask again", the app settings
     * page opens; other denials do nothing.
     */
    public void onPermissionResult(int permission, boolean result) {
        if (result) {
            if (permissionRequester != null)
                permissionRequester.complete();
        } else if (result == false && RuntimePermissions.isNeverShowAgain(getActivity(), permission)) {
            RuntimePermissions.openAppDetailSettings(getActivity(), null);
        }
    }

    public void onViewClicked(View v) {

    }

    public void requestPermission(int permission) {
        permissionRequester = new PermissionRequester(getActivity(), permission);
        permissionRequester.setListener(new PermissionResultListener(this));
        permissionRequester.request();
    }

    protected boolean isActivityAlive() {
        // Throws ClassCastException if the host activity is not a RecognitionActivity.
        RecognitionActivity activity = (RecognitionActivity) getActivity();
        return (activity != null && !isRemoving() && !isDetached());
    }

    /**
     * Runs on the UI thread while the host activity is alive; otherwise drops the work.
     */
    void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onResume() {
        // Covers a permission granted while the fragment was away, for example from the settings
        // page. The result is delivered once, then the requester is cleared.
        if (permissionRequester != null && permissionRequester.isGranted()) {
            onPermissionResult(permissionRequester.permission, true);
            permissionRequester.complete();
            permissionRequester = null;
        }
        super.onResume();
    }
}
