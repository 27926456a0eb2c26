package com.nhn.android.search.ui.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the application for configuration changes. When the screen orientation changes it
 * tells the widget providers, which redraw for the new size.
 */
public class ConfigurationChangeReceiver extends BroadcastReceiver {
    private int orientation = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int current = context.getResources().getConfiguration().orientation;
        if (current != orientation) {
            orientation = current;
            Intent widgetIntent = new Intent("com.nhn.android.search.widget.action.ORIENTATION_CHANGED");
            widgetIntent.setPackage(context.getPackageName());
            context.sendBroadcast(widgetIntent);
        }
    }
}
