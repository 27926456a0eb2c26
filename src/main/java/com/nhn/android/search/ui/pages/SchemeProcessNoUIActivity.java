/*
 * Handles an incoming link URI without a screen of its own: a link with no data or no host
 * finishes at once, and only the "addshortcut" host does work, through AddShortcutPlugin. Before
 * that, checkVersion reads the link's "version" query parameter and, if it is too high, shows a
 * dialog that can open AppDownloaderActivity for this package. The activity stays alive only while
 * a dialog is up; every exit goes through finish, which drops the transition animation.
 */
package com.nhn.android.search.ui.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.browser.plugin.AddShortcutPlugin;
import com.nhn.android.search.ui.common.EffectActivity;

public class SchemeProcessNoUIActivity extends Activity {
    /**
     * Shared by both update-dialog buttons: the positive one opens the downloader with this
     * package name under "AUTO_START" and closes, the negative one just closes.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    SchemeProcessNoUIActivity.this.closeScreen();
                    return;
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(SchemeProcessNoUIActivity.this, AppDownloaderActivity.class);
                    intent.putExtra("AUTO_START", SchemeProcessNoUIActivity.this.getPackageName());
                    SchemeProcessNoUIActivity.this.startActivity(intent);
                    SchemeProcessNoUIActivity.this.closeScreen();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Cancelling with back also closes, so the invisible activity does not linger.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            SchemeProcessNoUIActivity.this.closeScreen();
        }
    };

    private void handleIntent(Intent intent) {
        boolean skip;
        Uri uri = intent.getData();
        if (uri == null) {
            finish();
        } else if (TextUtils.isEmpty(uri.getHost())) {
            finish();
        } else if (uri != null) {
            // When the version is too high the dialog is up, so the method returns without
            // finishing; the dialog's buttons or cancel finish later.
            if (!checkVersion()) {
                return;
            }
            if (TextUtils.equals(uri.getHost(), "addshortcut")) {
                // The confirmation is skipped only when the "skip_confirm" extra is true; a
                // missing extra counts as false.
                if (intent.getBooleanExtra("skip_confirm", false)) {
                    skip = true;
                } else {
                    skip = false;
                }
                addShortcut(uri, skip);
                return;
            }
            // Any host other than "addshortcut" is dropped.
            finish();
        }
    }

    /**
     * The dialog theme depends on API level: the alert style on M and later, the older light theme
     * below. If the plugin returns false the activity finishes now; otherwise it finishes when the
     * plugin's dialog is dismissed.
     */
    private void addShortcut(Uri data, boolean skipConfirm) {
        int theme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            theme = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        } else {
            theme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        }
        if (!AddShortcutPlugin.addShortcut(this, "scheme", data, theme, skipConfirm, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SchemeProcessNoUIActivity.this.finish();
            }
        })) {
            finish();
        }
    }

    // schemes above version 25 need a newer app; ask the user to update instead
    private boolean checkVersion() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return false;
        }
        String version = uri.getQueryParameter("version");
        // With version=26 the update dialog is shown. With version=25, no version parameter, or
        // one that is not a number, the link is handled.
        try {
            if (version != null && Integer.valueOf(version).intValue() > 25) {
                showErrorDialog();
                return false;
            }
        } catch (NumberFormatException ignored) {
        }
        return true;
    }

    private void showErrorDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.scheme_version_alert_title);
        dlg.setIconAttribute(android.R.attr.alertDialogIcon);
        dlg.setMessage(getText(R.string.scheme_version_alert_desc));
        dlg.setPositiveButton(R.string.notify_install, this.buttonListener);
        dlg.setNegativeButton(R.string.close, this.buttonListener);
        dlg.setOnCancelListener(this.cancelListener);
        dlg.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
        dlg.show();
    }

    public void closeScreen() {
        finish();
    }

    /**
     * Every exit path, including closeScreen and the dismiss listener, goes through here, so no
     * exit animation is ever played.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("SchemeProcessNoUIActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        // Zero resources suppress the entry animation so no blank screen flashes.
        overridePendingTransition(0, 0);
        handleIntent(getIntent());
    }

    /**
     * A new link delivered to the running instance is handled the same way as the first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
