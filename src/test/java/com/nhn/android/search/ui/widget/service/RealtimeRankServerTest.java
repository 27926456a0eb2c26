/*
 * Runs fetchRank for real against the server held by StubServerApplication, seeded with three
 * keywords. The callback appends the keyword list on success or null on error, and fetchRank must
 * return true. The answer arrives asynchronously, so the test polls for up to 10 seconds, idling
 * the main looper so posted callbacks run. It then expects the keywords in the server's order.
 */
package com.nhn.android.search.ui.widget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The widget's rank fetch, pointed by config.xml at the local server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class RealtimeRankServerTest {

    @Test
    public void rankFetchGetsTheServersKeywords() throws Exception {
        StubServerApplication.server.setKeywords("first", "second", "third");
        // Gets one entry per callback: the list, or null on error.
        final ArrayList<ArrayList<String>> got = new ArrayList<ArrayList<String>>();
        assertTrue(RealtimeRankAPI.fetchRank(new RankCallback() {
            public void onSuccess(ArrayList<String> keywords, String keywordTime) {
                got.add(keywords);
            }

            public void onError(RealtimeRankAPI.ERROR error) {
                got.add(null);
            }
        }));
        // If nothing arrives within 10 seconds, got.get(0) throws.
        long end = System.currentTimeMillis() + 10000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper, where the callback may be delivered. The sleep
            // gives the request thread time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("first", "second", "third"), got.get(0));
    }
}
