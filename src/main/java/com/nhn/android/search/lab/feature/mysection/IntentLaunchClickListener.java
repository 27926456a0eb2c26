/*
 * On each click, starts the stored intent with the stored context; nothing here closes the popup,
 * so it stays open unless something else dismisses it.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Starts the intent of the feature's intent popup.
 */
class IntentLaunchClickListener implements View.OnClickListener {
    private final Intent intent;
    private final Context context;

    IntentLaunchClickListener(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        context.startActivity(intent);
    }
}
