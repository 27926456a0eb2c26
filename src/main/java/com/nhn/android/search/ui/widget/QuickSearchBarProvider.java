/*
 * Receiver that keeps an ongoing search notification in step with the quick search bar setting.
 * Every broadcast first fetches the NotificationManager into the field. getActionType then maps
 * the action to 0 (show) or 1 (remove), and onReceive acts on it. Both paths use notification id
 * 131909, so showing again replaces the current bar and removing cancels it. The static helpers
 * send the install and remove actions that getActionType recognises, and refresh picks one of them
 * from the setting.
 */
package com.nhn.android.search.ui.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;

public class QuickSearchBarProvider extends BroadcastReceiver {
    /**
     * Set at the start of every onReceive; show and remove return false while it is still null.
     */
    private NotificationManager notificationManager = null;

    private int getActionType(String action) {
        int type = 0;

        // With the setting off, every action, install included, removes the bar, and the action
        // string is not examined at all.
        if(!AppPreferences.getInstance().isQuickSearchBarEnabled()) return 1;

        // Only the remove action yields 1. Boot, unlock, battery changes and any unrecognised
        // action all yield 0 and show the bar.
        if(action.equalsIgnoreCase("com.nhn.android.search.widget.action.NOTIBAR_INSTALL")) {
            type = 0;

        } else if(action.equalsIgnoreCase("com.nhn.android.search.widget.action.NOTIBAR_REMOVE")) {
            type = 1;

        } else if(action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            type = 0;
        } else if(action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
            type = 0;
        } else if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            type = 0;
        }
        return type;
    }

    public static void sendInstallBroadcast(Context context) {
        Intent intent = new Intent("com.nhn.android.search.widget.action.NOTIBAR_INSTALL");
        context.sendBroadcast(intent);
    }

    private boolean removeNotification() {
        if(notificationManager == null)
            return false;

        notificationManager.cancel(131909);
        return true;
    }

    /**
     * Brings the bar in line with its setting: shown when on, removed when off.
     */
    public static void refresh(Context context) {
        if (AppPreferences.getInstance().isQuickSearchBarEnabled()) {
            sendInstallBroadcast(context);
        } else {
            sendRemoveBroadcast(context);
        }
    }

    public static void sendRemoveBroadcast(Context context) {
        Intent intent = new Intent("com.nhn.android.search.widget.action.NOTIBAR_REMOVE");
        context.sendBroadcast(intent);
    }

    private boolean showNotification(Context context) {
        if(notificationManager == null)
            return false;

        RemoteViews notificationUI = new RemoteViews(context.getPackageName(), R.layout.quicksearchbar_notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.quicksearchbar_small_icon);
        builder.setWhen(System.currentTimeMillis());
        // Ongoing and not auto-cancelled, so the bar stays until removeNotification cancels it.
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        // Each key gets its own PendingIntent, and the logo and the blank area share the main one.
        PendingIntent mainPendingIntent = NaverWidgetProvider.getActivityPendingIntent(42000, "nsh");
        PendingIntent boxPendingIntent = NaverWidgetProvider.getActivityPendingIntent(47000, "nsh.box");
        PendingIntent searchPendingIntent = NaverWidgetProvider.getActivityPendingIntent(47001, "nsh.naver");

        notificationUI.setOnClickPendingIntent(R.id.search, searchPendingIntent);
        notificationUI.setOnClickPendingIntent(R.id.open, boxPendingIntent);

        notificationUI.setOnClickPendingIntent(R.id.logo, mainPendingIntent);
        notificationUI.setOnClickPendingIntent(R.id.blank, mainPendingIntent);

        builder.setContent(notificationUI);

        Notification notification = builder.build();

        notificationManager.notify(131909, notification);
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched before dispatch because both showNotification and removeNotification depend on
        // it.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        final int actionType = getActionType(intent.getAction());
        switch(actionType) {
        case 0:
            showNotification(context);
            break;
        case 1:
            removeNotification();
            break;
        }
    }

}
