/*
 * Holds one pending web permission request until show is called, then builds a modal dialog. The
 * message names the requesting origin's host and lists the requested resources.
 */
package com.nhn.android.inappwebview.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.PermissionRequest;

import com.nhn.android.search.R;

/**
 * Asks the user whether a page may use the devices it requests (camera, microphone ...); the
 * answer grants or denies the page's PermissionRequest.
 */
public class DevicePermissionDialog {
    private final Context mContext;
    private final PermissionRequest mRequest;

    public DevicePermissionDialog(Context context, PermissionRequest request) {
        mContext = context;
        mRequest = request;
    }

    public void show() {
        StringBuilder resources = new StringBuilder();
        for (String resource : mRequest.getResources()) {
            // A separator goes before every name except the first, so resources ["a", "b"] read as
            // "a, b" in the message.
            if (resources.length() > 0) {
                resources.append(", ");
            }
            resources.append(resource);
        }
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog. The
        // request is therefore answered by one of the two buttons.
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.appcore_dialog_msg_device_permission,
                        mRequest.getOrigin().getHost(), resources.toString()))
                .setPositiveButton(R.string.appcore_dialog_btn_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Grants the full array the page asked for. There is no partial grant of a
                        // subset.
                        mRequest.grant(mRequest.getResources());
                    }
                })
                .setNegativeButton(R.string.appcore_dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button is the only refusing path.
                        mRequest.deny();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
