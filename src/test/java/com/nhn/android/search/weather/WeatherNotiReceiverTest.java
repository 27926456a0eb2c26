package com.nhn.android.search.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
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
import com.nhn.android.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static final String WEATHER = "<message><result><domesticNaverWeathers><domesticNaverWeather>"
            + "<naverRegionNowTownWeathers><naverRegionTownWeather><smallAreaName>역삼동</smallAreaName><shortTermForecasts>"
            + "<shortTermForecast><temperature>21</temperature><weatherCode>1</weatherCode><weatherText>맑음</weatherText></shortTermForecast>"
            + "</shortTermForecasts></naverRegionTownWeather></naverRegionNowTownWeathers>"
            + "<naverRegionTownWeathers><naverRegionTownWeather><hourlyForecasts>" + hours(5)
            + "</hourlyForecasts></naverRegionTownWeather></naverRegionTownWeathers></domesticNaverWeather></domesticNaverWeathers></result></message>";

    private static String hours(int n) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < n; i++) {
            xml.append("<hourlyForecast><temperature>").append(22 + i).append("</temperature><applyHour>").append(10 + i)
                    .append("</applyHour><weatherCode>2</weatherCode><probRain>10</probRain></hourlyForecast>");
        }
        return xml.toString();
    }

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** An update finds the address of the device's place, fetches its weather and shows it in the notification. */
    @Test
    public void updateShowsTheServedWeather() throws Exception {
        // The literal http hosts of the address and weather APIs reach the local server as the device's proxy.
        LocalHttpServer server = LocalHttpServer.start(200, "text/xml; charset=UTF-8", WEATHER);
        server.replyTo("/address/searchCoordToAddr", 200, "<message><result><items><item><code>1168064000</code></item></items></result></message>");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        MACManager.initialize(Type.KEY, "test-only-key"); // the gateway key is not shipped: a test one signs the request
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(127.03);
        here.setLatitude(37.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        WeatherNotiManager.setUseWeatherNoti(true);
        receive(new Intent("com.nhn.android.search.action.WEATHER_NOTI_UPDATE"));
        Robolectric.buildIntentService(WeatherNotiService.class, shadowOf(app).getNextStartedService()).handleIntent();
        server.stop();

        assertTrue(server.requests().get(0).uri.toString().endsWith("coord=127.03,37.5"));
        assertTrue(server.requests().get(1).uri.toString().contains("regionCode=1168064000&msgpad="));
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String shown = texts(shadowOf(notes).getNotification(122).bigContentView.apply(app, null));
        assertTrue(shown, shown.startsWith("[역삼동, 맑음]") && shown.contains("[21°]") && shown.contains("[14시][26°]"));
    }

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
