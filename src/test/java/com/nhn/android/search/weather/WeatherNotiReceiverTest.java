/*
 * Tests WeatherNotiReceiver's handling of boot, click, dismiss and update broadcasts by checking
 * scheduled alarms, queued service and activity starts, and WeatherNotiManager state. The update
 * helper ties the flow together: it sets the last known location, sends the update broadcast, runs
 * the queued WeatherNotiService intent synchronously and returns notification 122. The server
 * tests seed regions into StubServerApplication's server. They then check both the requests it
 * logged and the notification's big view, flattened to bracketed text by texts.
 */
package com.nhn.android.search.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.api.security.client.MACManager;
import com.naver.api.util.Type;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotiReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The alarm shadow is taken once per test instance from the application's AlarmManager.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void receive(Intent intent) {
        new WeatherNotiReceiver().onReceive(app, intent);
    }

    /** After a reboot the daily wake-ups are set again and a fixed notification is refreshed, only while weather noti is on. */
    @Test
    public void bootReschedulesOnlyWhenOn() {
        // Weather noti has not been turned on here, so the boot sets no alarms and starts nothing.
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
        // A boot refresh sends mode 2, while the update broadcast sends mode 1.
        assertEquals(2, service.getIntExtra("extra_notimode", -1));
    }

    /** A click opens the weather page; a plain dismiss forgets the last result, even when noti is off. */
    @Test
    public void clickOpensWeatherPageAndDismissResets() {
        // The click is handled even though weather noti is off.
        receive(new Intent("com.nhn.android.search.action.WEATHER_NOTI_CLICK"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SchemeProcessActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("naverapp://weather_noti?to=page", page.getDataString());
        // The default true shows extra_with_forecast was sent explicitly as false.
        assertFalse(page.getBooleanExtra("extra_with_forecast", true));

        // -1 is saved first so the reset to 0 by the dismiss is visible.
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

    /** The hourly update with the device's last known place (none: no longitude); returns the notification shown. */
    private Notification update(Double longitude, double latitude) {
        // A null longitude leaves the location null, so no last known place is recorded.
        Location here = null;
        if (longitude != null) {
            here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLongitude(longitude);
            here.setLatitude(latitude);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        receive(new Intent("com.nhn.android.search.action.WEATHER_NOTI_UPDATE"));
        // Pops the start the receiver queued and runs its handling on this thread, so the
        // notification exists when this returns.
        Robolectric.buildIntentService(WeatherNotiService.class, shadowOf(app).getNextStartedService()).handleIntent();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(122);
    }

    /** An update finds the region of the device's place, fetches its weather from the stand-in and shows it in the notification. */
    @Test
    @Config(application = StubServerApplication.class)
    public void updateShowsTheServedWeather() throws Exception {
        StubServer server = StubServerApplication.server;
        // The fifth argument comes back as the temperature: 21 is shown as [21°], and 16 is later
        // stored as the last temperature.
        server.addRegion("1168064000", "역삼동", 127.04, 37.50, 21, 1, "맑음", 10);
        server.addRegion("2614010100", "중구", 129.03, 35.10, 16, 3, "흐림", 30);
        MACManager.initialize(Type.KEY, "test-only-key"); // the gateway key is not shipped: a test one signs the request
        WeatherNotiManager.setUseWeatherNoti(true);

        // The device at 127.03, 37.5 is near the first region at 127.04, 37.50. apply inflates the
        // RemoteViews so texts can read them.
        String shown = texts(update(127.03, 37.5).bigContentView.apply(app, null));
        assertTrue(server.received().toString(), server.received().toString().contains("coord=127.03,37.5 -> 200"));
        assertTrue(server.received().toString(), server.received().toString().contains("regionCode=1168064000&msgpad="));
        // Expects the region name and weather text first, the temperature 21, and a bracketed
        // number with the 시 suffix followed by a bracketed signed temperature.
        assertTrue(shown, shown.startsWith("[역삼동, 맑음]") && shown.contains("[21°]") && shown.matches(".*\\[\\d+시\\]\\[-?\\d+°\\].*"));
        // A device near the second region gives the ticker "name, weather" for that region.
        assertEquals("중구, 흐림", update(129.03, 35.11).tickerText.toString());
        assertEquals(16, WeatherNotiManager.getLastWeatherTemper());
        // no place known (the mistake): told so, nothing asked of the server
        int asked = server.received().size();
        // With no location, the content text is the no-location error string.
        assertEquals(app.getString(R.string.weather_noti_err_no_location), shadowOf(update(null, 0)).getContentText().toString());
        String since = server.receivedSince(asked).toString();
        assertFalse(since, since.contains("/address/") || since.contains("domesticWeather"));
    }

    /** An update abroad, where no address is found, shows the world weather of the nearest region the stand-in serves. */
    @Test
    @Config(application = StubServerApplication.class)
    public void updateAbroadShowsTheServedWorldWeather() throws Exception {
        StubServer server = StubServerApplication.server;
        server.addRegion("1168064000", "역삼동", 127.04, 37.50, 21, 1, "맑음", 10);
        // A region far from the first one, so the device near it gets no domestic address.
        server.addRegion("FRXX0076", "Paris, France", 2.35, 48.86, 14, 3, "Cloudy", 40);
        MACManager.initialize(Type.KEY, "test-only-key");
        WeatherNotiManager.setUseWeatherNoti(true);

        Notification shown = update(2.30, 48.85);
        String asked = server.received().toString();
        // The coordinate 2.30 appears as 2.3 in the world weather request, and the server answered
        // 200.
        assertTrue(asked, asked.matches(".*/api/getWorldWeather.nhn\\?x=2.3&y=48.85&[^,]* -> 200.*"));
        assertTrue(asked, asked.contains("regionCode=FRXX0076&msgpad="));
        assertEquals("Paris, France, Cloudy", shown.tickerText.toString());
        String texts = texts(shown.bigContentView.apply(app, null));
        // The region name appears in two forms, "Paris, France" and "France Paris".
        assertTrue(texts, texts.contains("[Paris, France]") && texts.contains("[France Paris]"));
    }

    /**
     * Flattens a view tree depth-first and in pre-order, writing each non-empty TextView's text in
     * brackets before its children's. Empty texts add nothing.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
