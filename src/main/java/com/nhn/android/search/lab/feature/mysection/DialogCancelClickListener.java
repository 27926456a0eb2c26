/*
 * Click listener that dismisses the dialog it was built with; that dialog is held for the
 * listener's whole life.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the feature's intent popup.
 */
class DialogCancelClickListener implements View.OnClickListener {
    private final Dialog dialog;

    DialogCancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
