package com.nhn.android.search.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.search.ui.pages.SchemeProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotiReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void receive(Intent intent) {
        new WeatherNotiReceiver().onReceive(app, intent);
    }

    /** After a reboot the daily wake-ups are set again and a fixed notification is refreshed, only while weather noti is on. */
    @Test
    public void bootReschedulesOnlyWhenOn() {
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(shadowOf(app).getNextStartedService());

        WeatherNotiManager.setUseWeatherNoti(true);
        WeatherNotiManager.setNoClear(true);
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Two daily wake-ups (NOTI_HOURS) and the hourly update.
        assertEquals(WeatherNotiConstants.notiHours.length + 1, alarms.getScheduledAlarms().size());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WeatherNotiService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, service.getIntExtra("extra_notimode", -1));
    }

    /** A click opens the weather page; a plain dismiss forgets the last result, even when noti is off. */
    @Test
    public void clickOpensWeatherPageAndDismissResets() {
        receive(new Intent("com.nhn.android.search.action.WEATHER_NOTI_CLICK"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SchemeProcessActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("naverapp://weather_noti?to=page", page.getDataString());
        assertFalse(page.getBooleanExtra("extra_with_forecast", true));

        WeatherNotiManager.saveLastCode(-1);
        receive(new Intent("com.nhn.android.search.action.WEATHER_NOTI_DISMISS"));
        assertEquals(0, WeatherNotiManager.getLastCode());
    }

    /** The hourly update broadcast starts an update with its forecast flag, only while weather noti is on. */
    @Test
    public void updateAndRetryStartTheService() {
        WeatherNotiManager.setUseWeatherNoti(true);
        receive(new Intent("com.nhn.android.search.action.WEATHER_NOTI_UPDATE").putExtra("extra_with_forecast", true));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(1, service.getIntExtra("extra_notimode", -1));
        assertEquals(true, service.getBooleanExtra("extra_with_forecast", false));

        WeatherNotiManager.setUseWeatherNoti(false);
        receive(new Intent("com.nhn.android.search.action.WEATHER_NOTI_UPDATE"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
