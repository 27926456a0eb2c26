/*
 * Handles the confirm click of the toolbar edit dialog, leading from it to the editor screen.
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Closes the dialog and opens the toolbar editor.
 */
class ConfirmClickListener implements View.OnClickListener {
    private final ToolbarEditDialog dialog;
    private final Activity activity;

    ConfirmClickListener(ToolbarEditDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dialog.dismiss();
        // Starts the editor with an explicit intent and no extras, unlike ToolbarFeatureHandler's
        // launch, which adds "from"="lab".
        activity.startActivity(new Intent(activity, ToolbarEditActivity.class));
    }
}
