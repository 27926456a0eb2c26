/*
 * Starts the toolbar edit dialog's entrance animation through animateIn once the platform reports
 * the dialog shown.
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.content.DialogInterface;

class ShowListener implements DialogInterface.OnShowListener {
    private final ToolbarEditDialog dialog;

    ShowListener(ToolbarEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        dialog.animateIn();
    }
}
