/*
 * Checks that LocationCookieManager stores the location cookie encrypted, holding lat:lon pairs
 * newest first and separated by "|", and that it calls the registered listener on each change. Two
 * updates build a two-pair cookie, setLocationCookie adds more pairs, and clearing leaves nothing
 * to decrypt. The finally block removes the static callback so it does not carry into other cases.
 */
package com.nhn.android.search.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationCookieManagerTest {

    /** The location cookie holds the encrypted newest location first, then older pairs; clearing empties it. */
    @Test
    public void writesReadsAndClearsLocationCookie() {
        // A one-element array lets the listener count calls from inside the anonymous class.
        final int[] told = {0};
        LocationCookieManager.setCallback(new LocationCookieManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdated() {
                told[0]++;
            }
        });
        try {
            assertTrue(LocationCookieManager.updateLocationCookies(new GeoLocation(37.5, 127.0), false));
            assertTrue(LocationCookieManager.updateLocationCookies(new GeoLocation(35.1, 129.0), false));
            assertEquals("35.1:129.0|37.5:127.0", LocationCookieManager.getDecryptedLocation());
            // The raw cookie text lacks 35.1, so it is stored encrypted; only getDecryptedLocation
            // shows the pairs.
            assertTrue(!LocationCookieManager.readLocationCookie().contains("35.1"));

            // Chained: the pair equal to the previous location is dropped.
            assertTrue(LocationCookieManager.setLocationCookie(36.0, 128.0));
            assertTrue(LocationCookieManager.setLocationCookie(33.5, 126.5));
            // Three pairs remain and 36.0:128.0 is not among them.
            assertEquals("33.5:126.5|35.1:129.0|37.5:127.0", LocationCookieManager.getDecryptedLocation());

            LocationCookieManager.clearLocationCookie();
            assertNull(LocationCookieManager.getDecryptedLocation());
            // 5 is two updateLocationCookies calls, two setLocationCookie calls and one clear, so
            // each call notifies once.
            assertEquals(5, told[0]);
        } finally {
            LocationCookieManager.setCallback(null);
        }
    }
}
