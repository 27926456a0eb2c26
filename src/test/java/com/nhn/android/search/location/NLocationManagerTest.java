/*
 * Checks that NLocationManager answers a second requestLocation made from inside a result
 * callback. The location is faked through Robolectric's ShadowLocationManager with the network
 * provider enabled. The listener counts down a latch of two and asks again on the first result.
 */
package com.nhn.android.search.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NLocationManagerTest {

    /** A listener that asks again from its result callback gets a second result. */
    @Test
    public void requestFromTheCallbackIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(127.03);
        here.setLatitude(37.5);

        final NLocationManager manager = NLocationManager.getInstance(app);
        final CountDownLatch results = new CountDownLatch(2);
        manager.requestLocation(new LocationResultListener() {
            @Override
            public void onLocationResult(GeoPoint point) {
                results.countDown();
                // A count of 1 means this is the first result, so only that call asks again.
                if (results.getCount() == 1) {
                    manager.requestLocation(this);
                }
            }
        });
        try {
            // The fix is re-sent each round so that a request registered after the last fix still
            // gets one; 100 rounds of 50 ms bound the wait near five seconds.
            for (int i = 0; i < 100 && results.getCount() > 0; i++) {
                location.simulateLocation(here);
                results.await(50, TimeUnit.MILLISECONDS);
            }
            assertEquals(0, results.getCount());
        } finally {
            // release runs even when the assertion fails, clearing the instance getInstance
            // returned.
            NLocationManager.release();
        }
    }
}
