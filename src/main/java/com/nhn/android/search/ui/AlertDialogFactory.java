/*
 * Dialog builders are static, while the keyboard and orientation helpers are instance methods
 * reached through getInstance.
 */
package com.nhn.android.search.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nhn.android.search.R;

/**
 * Small UI helpers shared by the screens: plain alert dialogs, the soft keyboard, the screen
 * orientation of the camera screens, and the names of the app's data folders.
 */
public class AlertDialogFactory {
    public static final String JAPANESE_SEARCH_DIR = "japanesesearch";
    public static final String IMAGE_CACHE_DIR = "imagecache";
    public static final String THUMBNAIL_DIR = "thumbnail";

    private static AlertDialogFactory instance;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls still get the
     * same object.
     */
    public static synchronized AlertDialogFactory getInstance() {
        if (instance == null) {
            instance = new AlertDialogFactory();
        }
        return instance;
    }

    /**
     * Returns the builder unbuilt so callers can add more before create(). It has a single OK
     * button that runs listener; with a null listener the button just closes the dialog.
     */
    public static AlertDialog.Builder createAlertDialog(Activity activity, int iconId, String title, String message,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(iconId);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, listener);
        return builder;
    }

    public static Dialog create(Activity activity, int iconId, String title, String message,
            DialogInterface.OnClickListener listener) {
        // Builds the dialog but does not show it.
        return createAlertDialog(activity, iconId, title, message, listener).create();
    }

    public static void showNoTelephonyAlert(Context context) {
        // show() builds and displays the dialog in one step; its OK button only closes it.
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.no_telephony_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    public void setSoftInputVisible(Context context, View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input service or the view is missing.
        if (imm == null || view == null) {
            return;
        }
        if (visible) {
            // Focus comes first, since the keyboard is shown for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes by the view's window token, so the view need not have focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** rotation: 0 landscape only, 1 portrait only, -1 follows the device. */
    public void lockOrientation(Activity activity, int rotation) {
        if (activity == null) {
            return;
        }
        // Any value other than 0 or 1, not just -1, unlocks rotation: 2 also falls through to
        // unspecified.
        if (rotation == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rotation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void applyOrientation(Activity activity, int rotation) {
        // Same as lockOrientation.
        lockOrientation(activity, rotation);
    }
}
