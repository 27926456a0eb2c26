/*
 * Checks how CountryFinder picks a lowercase country code. With the automatic time zone setting
 * on, it uses the default time zone; otherwise it uses the mobile operator's country. It returns
 * null when neither gives a country. isAbroad, isKorea and isNotJapan build on that code, and
 * requestCountry delivers it to a Handler as msg.obj. The default time zone and the finder's
 * handler outlive a test, so restore resets both afterwards.
 */
package com.nhn.android.search.stats.abroadlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CountryFinderTest {

    /**
     * Captured when the test object is built, before any test changes the default.
     */
    private final TimeZone saved = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        TimeZone.setDefault(saved);
        CountryFinder.clearHandler();
    }

    private void setAutoTimeZone(boolean on) {
        // 1 turns the global automatic time zone setting on and 0 turns it off; this setting
        // chooses between the time zone path and the operator path.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, on ? 1 : 0);
    }

    private void setOperator(String operator) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
    }

    @Test
    public void countryComesFromTimezoneOrMobileNetwork() {
        setAutoTimeZone(true);
        setOperator("45005");
        // With the setting on, the Tokyo zone wins over the "45005" operator: the code is "jp" and
        // the device counts as abroad.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("jp", CountryFinder.getCountryCode());
        assertTrue(CountryFinder.isAbroad());
        assertFalse(CountryFinder.isNotJapan());

        // without network time zone the mobile country code decides
        setAutoTimeZone(false);
        // With the setting off, the same operator gives "kr" and the Tokyo zone is ignored.
        assertEquals("kr", CountryFinder.getCountryCode());
        assertTrue(CountryFinder.isKorea());
        assertFalse(CountryFinder.isAbroad());
        setOperator("310260");
        assertEquals("us", CountryFinder.getCountryCode());
        // an unknown country is not counted as abroad
        setOperator("");
        // An empty operator with the setting off yields no country at all.
        assertNull(CountryFinder.getCountryCode());
        assertFalse(CountryFinder.isAbroad());
    }

    @Test
    public void requestCountryPostsTheCountry() {
        final List<Object> results = new ArrayList<Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.obj);
            }
        };
        setAutoTimeZone(true);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        CountryFinder.requestCountry(handler);
        // The handler runs on the main looper, so idling it delivers the posted message before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kr", results.get(0));

        // abroad with location off: the fallback (time zone) country
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        CountryFinder.requestCountry(handler);
        shadowOf(Looper.getMainLooper()).idle();
        // results holds one delivery per request in call order, so index 1 is the Paris request.
        assertEquals("fr", results.get(1));
    }
}
