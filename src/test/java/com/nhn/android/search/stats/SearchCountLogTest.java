/*
 * Checks SearchCountLog, which keeps one search count per day under a yyyyMMdd key in the
 * "searchingLog" preferences and reports the counts as a JSON object. The test seeds stored days,
 * calls init to load them, increments today twice and reads JSON windows. A window of 0 days gives
 * only today, 7 reaches back a week, and -1 gives everything kept.
 */
package com.nhn.android.search.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SearchCountLogTest {

    /**
     * Shifts today by amount units of the Calendar field and formats the result as the same key,
     * e.g. (DATE, -7) gives the key for a week ago.
     */
    private static String day(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    @Test
    public void countsSearchesPerDayAsJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("searchingLog", Context.MODE_PRIVATE);
        String today = day(Calendar.DATE, 0);
        String lastWeek = day(Calendar.DATE, -7);
        String longAgo = day(Calendar.MONTH, -13);
        // clear() first, so keys left by earlier runs cannot change the counts.
        prefs.edit().clear().putInt(lastWeek, 4).putInt(longAgo, 9).commit();
        // init reads the stored counts, so it must come after the seeding; the test calls it again
        // later to act as a new start.
        SearchCountLog.init(app);

        SearchCountLog.incrementToday();
        SearchCountLog.incrementToday();

        JSONObject recent = new JSONObject(SearchCountLog.getCountsJson(0));
        // One key only: the lastWeek day falls outside a 0-day window.
        assertEquals(1, recent.length());
        assertEquals(2, recent.getInt(today));

        JSONObject week = new JSONObject(SearchCountLog.getCountsJson(7));
        assertEquals(4, week.getInt(lastWeek));
        assertEquals(2, week.getInt(today));

        // counts older than twelve months are dropped on the next increment, in memory and stored
        JSONObject all = new JSONObject(SearchCountLog.getCountsJson(-1));
        assertFalse(all.has(longAgo));
        assertFalse(prefs.contains(longAgo));
        assertEquals(2, prefs.getInt(today, 0));

        // a new start reads the stored counts back
        SearchCountLog.init(app);
        SearchCountLog.incrementToday();
        assertEquals(3, new JSONObject(SearchCountLog.getCountsJson(0)).getInt(today));
        assertTrue(SearchCountLog.getCountsJson(0).startsWith("{"));
    }
}
