/*
 * Lab action for the "CURSOR" key that needs no preparation and, when executed, opens the setup
 * screen at its keypad slider section.
 */
package com.nhn.android.search.lab.action;

import android.content.Context;
import android.content.Intent;

import com.nhn.android.search.setup.SetupActivity;

public class CursorAction extends LabAction {
    @Override
    public String getKey() {
        return "CURSOR";
    }

    @Override
    void prepare(Context context) {
    }

    @Override
    public void execute(Context context) {
        // A null context does nothing.
        if (context != null) {
            final Intent intent = new Intent(context, SetupActivity.class);

            // NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP with SINGLE_TOP
            // reuses a setup screen already on the stack instead of adding another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_section", "setup_keypad_slider");

            context.startActivity(intent);
        }
    }

    boolean shouldPrepare() {
        return false;
    }
}
