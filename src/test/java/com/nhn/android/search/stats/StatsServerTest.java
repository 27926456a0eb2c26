/*
 * Starts real screens under StubServerApplication and checks the log requests its server records.
 * When the URL input screen opens it sends a page session; when the home starts it sends a roaming
 * check and, if the check asks, an analysis. received finds a recorded request by prefix and
 * returns it as a Uri. startHomeOn sets the mobile network, turns the home on and waits for the
 * check, then waits briefly for an analysis. Preference keys seed how long the device has been
 * tracked and when the last analysis was saved.
 */
package com.nhn.android.search.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.control.urlinput.URLInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Logs the server stand-in receives: splog page sessions, the roaming check and analysis. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class StatsServerTest {

    /** The received request that starts with prefix, as a URI; null if none came. */
    static Uri received(String prefix) {
        // The first matching line wins. The URL sits between the first space and the last " -> ",
        // e.g. "GET /sp?v=t1&u=X -> 200" gives "/sp?v=t1&u=X".
        for (String line : StubServerApplication.server.received()) {
            if (line.startsWith(prefix)) {
                return Uri.parse(line.substring(line.indexOf(' ') + 1, line.lastIndexOf(" -> ")));
            }
        }
        return null;
    }

    @Test
    public void pageSessionOfTheUrlInputScreenIsLogged() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "7e57c0de00000001");
        Robolectric.buildActivity(URLInputActivity.class).setup();
        // The session is sent asynchronously, so the test waits until it appears instead of
        // asserting at once.
        StubServerApplication.idleUntil(() -> received("GET /sp?v=t1") != null);
        Uri start = received("GET /sp?v=t1");
        assertEquals("URLInputActivity", start.getQueryParameter("u"));
        // ni only has to be non-empty; the test fixes no value for it.
        assertTrue(start.getQueryParameter("ni").length() > 0);

    }

    /** Starts the home (which checks the roaming state) with the device on that network; returns the analysis sent, or null. */
    static Uri startHomeOn(String networkOperator) throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator(networkOperator);
        ShadowChoreographer.setPaused(true);
        AppPreferences.setBoolean(R.string.pref_key_home_enabled, (Boolean) true);
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // The space right after "t?" matches only the roaming check, whose query is empty; the
        // analysis request starts with "t?SOU" instead.
        StubServerApplication.idleUntil(() -> received("GET http://l.m.portal.example/t? ") != null);
        // an analysis, when the check's answer asks for one, follows the check
        long end = System.currentTimeMillis() + 1000;
        StubServerApplication.idleUntil(() -> System.currentTimeMillis() > end
                || AppPreferences.getInstance().contains("prefKeyLastAnalyzeApiResponseCode"));
        // null when no analysis was sent.
        return received("GET http://l.m.portal.example/t?SOU");
    }

    @Test
    public void roamingDeviceSendsItsAnalysisWhenTheCheckAsks() throws Exception {
        // abroad (a Japanese network), tracked for two days
        AppPreferences.getInstance().putLong("prefKeyAnalyzeApiUrlSaveTime", System.currentTimeMillis() - 2 * 86400000L);
        StubServerApplication.server.setRoamingAnalysis(true);
        Uri analysis = startHomeOn("44010");
        // mc is the first three digits of the operator code: "440" from "44010".
        assertEquals("440", analysis.getQueryParameter("mc"));
        assertEquals(200, AppPreferences.getInstance().getInt("prefKeyLastAnalyzeApiResponseCode", 0));
        // A save time within the last minute shows the analysis reset it to now.
        assertTrue(System.currentTimeMillis() - AppPreferences.getInstance().getLong("prefKeyAnalyzeApiUrlSaveTime", 0L) < 60000);
    }

    @Test
    public void noAnalysisWhenTheCheckDoesNotAsk() throws Exception {
        AppPreferences.getInstance().putLong("prefKeyAnalyzeApiUrlSaveTime", System.currentTimeMillis() - 2 * 86400000L);
        StubServerApplication.server.setRoamingAnalysis(false);
        assertEquals(null, startHomeOn("44010"));
        // The check itself must still have gone out, even though it did not ask for an analysis.
        assertTrue(received("GET http://l.m.portal.example/t? ") != null);
    }

    @Test
    public void arrivalHomeIsReportedWithinADayOfTheLastAnalysis() throws Exception {
        // tracked abroad for 30 hours, the last analysis an hour ago, now back on a Korean network
        long now = System.currentTimeMillis();
        // 30 * 3600000 ms is 30 hours, which matches stayHours and the expected sd of "30".
        AppPreferences.getInstance().putLong("prefKeyAlarmRegisterTime", now - 30 * 3600000L);
        AppPreferences.getInstance().putInt("stayHours", 30);
        // One hour ago, which is within a day of the last analysis.
        AppPreferences.getInstance().putLong("prefKeyAnalyzeApiUrlSaveTime", now - 3600000L);
        StubServerApplication.server.setRoamingAnalysis(true);
        Uri analysis = startHomeOn("45005");
        assertEquals("Y", analysis.getQueryParameter("ar"));
        assertEquals("30", analysis.getQueryParameter("sd"));
    }

    @Test
    public void deviceAtHomeIsNotChecked() throws Exception {
        // at home (a Korean network), never tracked: no check, no analysis
        StubServerApplication.server.setRoamingAnalysis(true);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator("45005");
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Waits for a request seen on every home start; by then a roaming check would already have
        // been recorded.
        StubServerApplication.idleUntil(() -> StubServerApplication.server.received().toString().contains("mySectionBlackNWhite"));
        assertFalse(StubServerApplication.server.received().toString().contains("/t?"));
    }
}
