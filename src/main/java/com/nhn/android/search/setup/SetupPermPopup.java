/*
 * Shows a dialog with one row per requested special permission, each reading allowed or tap to
 * allow, and a tap on a row not yet allowed opens the matching system settings screen. Grants are
 * read from the system on each refresh, never cached. After the user returns from settings,
 * refreshPermissions updates the rows and tells the success listener when every permission is
 * granted. The context must be a SetupActivity, since opening a settings screen marks its settings
 * panel for a check on return.
 */
package com.nhn.android.search.setup;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;

/**
 * Lists the special permissions a setting needs; tapping a row opens the system screen that
 * grants it. When a refresh finds all of them granted, the success listener is told.
 */
public class SetupPermPopup {

    public enum SetupPermission {
        UsageStat("Usage access", Settings.ACTION_USAGE_ACCESS_SETTINGS),
        DrawOverlay("Draw over other apps", "android.settings.action.MANAGE_OVERLAY_PERMISSION");

        final String label;
        final String settingsAction;

        SetupPermission(String label, String settingsAction) {
            this.label = label;
            this.settingsAction = settingsAction;
        }

        boolean isGranted(Context context) {
            // Before Lollipop neither check applies and every permission counts as granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }
            if (this == DrawOverlay) {
                // Drawing over other apps needs no grant before M; from M on it asks
                // Settings.canDrawOverlays.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
            }
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Usage access counts as granted only when the app op is MODE_ALLOWED; MODE_DEFAULT or
            // a missing service counts as not granted.
            return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
    }

    public interface OnSuccessListener {
        void onSuccess(SetupPermission permission);
    }

    private final Context context;
    private final SetupPermission[] permissions;
    private final TextView[] rows;
    private final Dialog dialog;
    private OnSuccessListener successListener;

    public SetupPermPopup(Context context, SetupPermission[] permissions) {
        this.context = context;
        this.permissions = permissions;
        // rows runs in parallel with permissions: rows[i] shows permissions[i]. A null array
        // throws here.
        this.rows = new TextView[permissions.length];

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = ScreenInfo.dp2px(16f);
        content.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < permissions.length; i++) {
            final SetupPermission permission = permissions[i];
            TextView row = new TextView(context);
            row.setPadding(0, pad / 2, 0, pad / 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings(permission);
                }
            });
            rows[i] = row;
            content.addView(row);
        }
        dialog = new Dialog(context);
        dialog.setTitle("Permissions needed");
        dialog.setContentView(content);
        // Filled once here so the rows have text even before showPopup.
        refreshRows();
    }

    public void setOnSuccessListener(OnSuccessListener listener) {
        this.successListener = listener;
    }

    public boolean areAllPermissionsGranted() {
        for (SetupPermission permission : permissions) {
            if (!permission.isGranted(context)) {
                return false;
            }
        }
        return true;
    }

    public void showPopup() {
        refreshRows();
        dialog.show();
    }

    public boolean isPopupShowing() {
        return dialog.isShowing();
    }

    /**
     * @param cancelled true when the popup is closed without the permissions being granted
     */
    public void dismissPopup(boolean cancelled) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Re-reads the grants, e.g. after returning from the system settings.
     */
    public void refreshPermissions() {
        refreshRows();
        if (successListener != null && permissions.length > 0 && areAllPermissionsGranted()) {
            // The listener gets the last permission of the array, e.g. DrawOverlay for {UsageStat,
            // DrawOverlay}. It is called on every refresh while all are granted, and never for an
            // empty array.
            successListener.onSuccess(permissions[permissions.length - 1]);
        }
    }

    private void refreshRows() {
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = permissions[i].isGranted(context);
            rows[i].setText(permissions[i].label + (granted ? " : allowed" : " : tap to allow"));
            rows[i].setTextColor(granted ? Color.rgb(0x1e, 0xc8, 0x00) : Color.rgb(0x22, 0x22, 0x22));
            // A granted row is disabled, so it no longer takes the tap that opens settings.
            rows[i].setEnabled(!granted);
        }
    }

    private void openSettings(SetupPermission permission) {
        // The settings panel settles the grants when the user comes back (EtcSetupPanel.onResume).
        ((SetupActivity) context).etcSetupPanel.pendingPermCheck = true;
        Intent intent = new Intent(permission.settingsAction);
        if (permission == SetupPermission.DrawOverlay) {
            // The package uri opens the overlay screen for this app.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When no activity handles the specific action, the general settings screen opens
            // instead.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
