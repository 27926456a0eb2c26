/*
 * Feeds a mail push bundle to PushNotification, the two popup activities and
 * PushBroadcastReceiver, then checks through Robolectric shadows what reaches the notification
 * tray, the badge broadcast and the started activities. mailPush supplies the shared payload, and
 * each case removes one entry or switches the entry point. Opening a push always ends in an intent
 * to SchemeProcessActivity carrying the push data and a notiId.
 */
package com.nhn.android.search.notification.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.search.R;
import com.nhn.android.search.notification.BadgeNotificator;
import com.nhn.android.search.notification.PushBroadcastReceiver;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The shadow of this application records the broadcasts and started activities that the
     * asserts read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns a new bundle on every call, so removing a key in one case leaves the others intact.
     * content becomes the tray text, p becomes the open intent's data, pid 77 appears in notiId
     * me_mail77, and badge 3 becomes the badge count.
     */
    private static Bundle mailPush() {
        Bundle bundle = new Bundle();
        bundle.putString("content", "You have mail");
        bundle.putString("p", "2,L,mail,123,1");
        bundle.putString("pid", "77");
        bundle.putString("badge", "3");
        return bundle;
    }

    /** A push payload becomes a tray notification of its service that opens the app; a repeat counts up in the same slot; the badge is sent. */
    @Test
    public void pushPayloadBuildsNotification() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        PushNotification.showPush(app, mailPush(), 0);

        // Exactly one notification is posted for one push.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("미리내 메일", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have mail", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent exposes the intent inside the PendingIntent, so its target and extras can
        // be checked without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SchemeProcessActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2,L,mail,123,1", open.getDataString());
        assertEquals("me_mail77", open.getStringExtra("notiId"));

        // The badge intent is taken as the last broadcast, so showPush must send it after any
        // other broadcast it makes.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        // The static badgeCount holds the same value that was broadcast.
        assertEquals(3, BadgeNotificator.badgeCount);

        // The same push shown again replaces the notification in its slot instead of adding one,
        // and its number becomes 2.
        PushNotification.showPush(app, mailPush(), 0);
        assertEquals(1, notifications.size());
        assertEquals(2, notifications.getAllNotifications().get(0).number);
    }

    /** A message without content or with a broken payload shows nothing. */
    @Test
    public void emptyOrBrokenPushShowsNothing() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Without content nothing is posted, even though p is still present.
        Bundle noContent = mailPush();
        noContent.remove("content");
        PushNotification.showPush(app, noContent, 0);
        // Malformed JSON must show nothing and must not throw, since the assert below still runs.
        PushNotification.showPushMessage(app, "{not json", 0);
        assertEquals(0, notifications.size());
    }

    /** A push whose p field is missing shows nothing. */
    @Test
    public void pushWithoutPayloadShowsNothing() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Without p nothing is posted, even though content is present.
        Bundle noPayload = mailPush();
        noPayload.remove("p");
        PushNotification.showPush(app, noPayload, 0);
        assertEquals(0, notifications.size());
    }

    /** With the lock-screen popup and the plain popup both open, the first one's button opens its own push. */
    @Test
    public void eachPopupOpensItsOwnPush() {
        // The full-screen popup gets the mail push; the dialog's button read below belongs to this
        // activity.
        PushNotificationFullScreenActivity first = Robolectric.buildActivity(PushNotificationFullScreenActivity.class,
                new Intent(app, PushNotificationFullScreenActivity.class).putExtra("pushPdata", "2,L,mail,123,1")
                        .putExtra("serviceId", "mail").putExtra("notiId", "me_mail77").putExtra("pushContent", "You have mail")).setup().get();
        // A second popup for a different push (cafe 456) is set up after the first. If the popups
        // shared the latest push, the first button would open the cafe push; the asserts require
        // the mail one.
        Robolectric.buildActivity(PushNotificationPopupActivity.class,
                new Intent(app, PushNotificationPopupActivity.class).putExtra("pushPdata", "2,L,cafe,456,1")
                        .putExtra("serviceId", "cafe").putExtra("notiId", "cafe456").putExtra("pushContent", "New post")).setup();

        first.dialog.findViewById(R.id.btn_go_service).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SchemeProcessActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2,L,mail,123,1", open.getDataString());
        assertEquals("me_mail77", open.getStringExtra("notiId"));
    }

    /** The receiver's go-webview action opens the pushed page as from the tray. */
    @Test
    public void receiverOpensPushedPage() {
        // onReceive is called directly rather than through a broadcast. Here the payload key is
        // pData, not p as in the bundle.
        new PushBroadcastReceiver().onReceive(app, new Intent("com.nhn.android.search.action.PUSH_GO_WEBVIEW")
                .putExtra("pData", "2,L,mail,123,1").putExtra("notiId", "me_mail77"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SchemeProcessActivity.class.getName(), open.getComponent().getClassName());
        // The receiver marks the opened page with inPopup true.
        assertTrue(open.getBooleanExtra("inPopup", false));
        assertEquals("me_mail77", open.getStringExtra("notiId"));
    }
}
