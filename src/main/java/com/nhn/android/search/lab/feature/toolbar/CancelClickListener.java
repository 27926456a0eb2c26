/*
 * Closes the toolbar edit dialog when its cancel view is clicked, without opening the editor.
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final ToolbarEditDialog dialog;

    CancelClickListener(ToolbarEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dialog.dismiss();
    }
}
