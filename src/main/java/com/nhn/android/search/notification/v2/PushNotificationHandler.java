package com.nhn.android.search.notification.v2;

import android.content.Context;

/**
 * Handles a push notification that the user opened.
 */
public class PushNotificationHandler {

    /**
     * The notification is gone once opened, so its stored count starts again from zero, as when it
     * is dismissed (PushNotificationDeleteReceiver).
     */
    public static void onNotificationOpened(Context context, String notiId) {
        NotificationPrefs.removeKey(context, notiId);
    }
}
