package com.nhn.android.search.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.notification.v2.PushNotification;
import com.nhn.android.search.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * A weather bulletin push (the service intent PushNotification starts) against the server stand-in:
 * the device's position is looked up as a region code, which must lie in the pushed regions, and
 * the region's bulletin is fetched and shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class WeatherServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the bulletin push for the regions, the device at the point; returns what the stand-in was asked. */
    private String push(String regions, double longitude, double latitude) throws Exception {
        return push(regions, longitude, latitude, "1,no_url");
    }

    /** The same with the pushed link data. */
    private String push(String regions, double longitude, double latitude, String pdata) throws Exception {
        int before = StubServerApplication.server.received().size();
        Intent intent = new Intent(app, WeatherNotiService.class).putExtra("extra_notimode", 3)
                .putExtra("extra_bulletin_type", "DUST").putExtra("extra_bulletin_region", regions.split(","))
                .putExtra("extra_bulletin_ymdt", "20240401").putExtra("extra_bulletin_pdata", pdata);
        Robolectric.buildService(WeatherNotiService.class, intent).create().startCommand(0, 1);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        // the bulletin's statistics log (GET .../l) ends every run
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !StubServerApplication.server.receivedSince(before).toString().contains("/l?SOU"); ) {
            location.simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return StubServerApplication.server.receivedSince(before).toString();
    }

    @Test
    public void bulletinOfTheDevicesRegionIsShown() throws Exception {
        StubServer server = StubServerApplication.server;
        server.addRegion("1168010100", "Yeoksam", 127.04, 37.50, 18, 1, "Clear", 10);
        server.addRegion("2614010100", "Jung-gu", 129.03, 35.10, 21, 3, "Cloudy", 30);
        server.addBulletin("11", "DUST", "Fine dust warning", "PM10 very high", "masks advised");
        WeatherNotiManager.setUseWeatherNoti(true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // pushed for Seoul (11) and Busan (26); the device in Busan: no dust bulletin there
        String asked = push("11,26", 129.03, 35.11);
        assertTrue(asked, asked.contains("/address/searchCoordToAddr?caller=search_app&coord=129.03,35.11"));
        assertTrue(asked, asked.contains("regionCode=2614010100&type=DUST"));
        assertNull(shadowOf(notifications).getNotification("124".hashCode()));

        // the device in Seoul: its bulletin
        asked = push("11,26", 127.05, 37.51);
        assertTrue(asked, asked.contains("regionCode=1168010100&type=DUST"));
        Notification shown = shadowOf(notifications).getNotification("124".hashCode());
        assertEquals("Fine dust warning\nstand-in weather office", shown.tickerText.toString());

        // a push for other regions (the mistake): the device is not in them, nothing is fetched
        notifications.cancelAll();
        asked = push("41", 127.05, 37.51);
        assertTrue(asked, asked.contains("/address/searchCoordToAddr"));
        assertTrue(asked, !asked.contains("noticeChange.xml"));
        assertNull(shadowOf(notifications).getNotification("124".hashCode()));
    }

    /** Link data with an empty first field keeps its fields in place: the bulletin's page is the landing link. */
    @Test
    public void bulletinLinkKeepsAnEmptyFirstField() throws Exception {
        StubServer server = StubServerApplication.server;
        server.addRegion("1168010100", "Yeoksam", 127.04, 37.50, 18, 1, "Clear", 10);
        server.addBulletin("11", "DUST", "Fine dust warning", "PM10 very high", "masks advised");
        WeatherNotiManager.setUseWeatherNoti(true);

        push("11", 127.05, 37.51, ",no_url,weather,77,1");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification("124".hashCode());
        String pdata = shadowOf(shown.contentIntent).getSavedIntent().getDataString();
        assertEquals(server.getBaseUrl() + "/bulletin/1168010100", PushNotification.getLandingUrl(pdata));
    }
}
