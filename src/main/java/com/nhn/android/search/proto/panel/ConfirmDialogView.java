package com.nhn.android.search.proto.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/**
 * Confirm dialog of the topic panels: an html message with a confirm and a cancel button.
 * Backing out of it counts as cancel.
 */
public class ConfirmDialogView {

    private final Context context;

    public ConfirmDialogView(Context context) {
        this.context = context;
    }

    public void show(String message, DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setNegativeButton(android.R.string.cancel, cancelListener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        builder.show();
    }
}
