package com.nhn.android.search.ui.widget.quickmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class QuickMenuBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String action) {
        new QuickMenuBroadcastReceiver().onReceive(app, new Intent(action));
    }

    @Test
    public void bootStartsQuickMenuOnlyWhenItIsTurnedOn() {
        AppPreferences.put(R.string.pref_key_use_quickmenu, false);
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());

        AppPreferences.put(R.string.pref_key_use_quickmenu, true);
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(QuickMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bubbleRequestWhileLoggedOutClearsTheBubble() {
        receive("com.nhn.android.search.ui.widget.quickmenu.ACTION_REQUEST_BUBBLE_COUNT");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.nhn.android.search.ui.widget.quickmenu.ACTION_SET_BUBBLE", service.getAction());
        assertEquals(0, service.getIntExtra("extra_set_bubble_mail", -1));
        assertEquals(0, service.getIntExtra("extra_set_bubble_notify", -1));

        AppPreferences.put(R.string.key_always_float, true);
        receive("com.nhn.android.search.ui.widget.quickmenu.ACTION_UPDATE_ONOFF_PREF");
        assertFalse(AppPreferences.getBoolean(R.string.key_always_float));
    }

    @Test
    public void serviceChecksTheForegroundAppUntilDestroyed() {
        ServiceController<QuickMenuService> controller = Robolectric.buildService(QuickMenuService.class,
                new Intent("com.nhn.android.search.ui.widget.quickmenu.ACTION_SET_BUBBLE")
                        .putExtra("extra_set_bubble_mail", 2)).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("check_foreground_activity",
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        controller.destroy();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
