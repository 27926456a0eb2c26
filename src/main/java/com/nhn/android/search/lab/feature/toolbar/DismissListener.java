/*
 * Passes the platform's dismiss callback on to the toolbar edit dialog's markDismissed; the
 * DialogInterface argument is not used.
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    private final ToolbarEditDialog dialog;

    DismissListener(ToolbarEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        dialog.markDismissed();
    }
}
