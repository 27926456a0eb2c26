/*
 * Exercises UrlHistoryStore, the singleton behind URL history: inserts, visits, titles, deletes,
 * queries, the trim of recent history past 200 rows, and the switch that turns recording off.
 * freshStore drops the instance before each test so each test starts from a new store.
 */
package com.nhn.android.search.ui.control.urlinput.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.nhn.android.search.preference.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UrlHistoryStoreTest {

    private UrlHistoryStore store;

    @Before
    public void freshStore() {
        ReflectionHelpers.setStaticField(UrlHistoryStore.class, "instance", null);
        store = UrlHistoryStore.getInstance();
    }

    private int count(Cursor c) {
        int n = c.getCount();
        // The cursor is closed after counting so no query leaves one open.
        c.close();
        return n;
    }

    @Test
    public void visitsAndTitlesMatchUrlsWithOrWithoutTrailingSlash() {
        store.insertUrl("http://a.com", 0);
        // The apostrophe checks that a quote inside a URL survives both insert and delete.
        store.insertUrl("http://b.com/it's", 0);
        // a.com was stored without a slash, yet the slashed form matches; c.com was never
        // inserted, so it returns false.
        assertTrue(store.markVisited("http://a.com/"));
        assertFalse(store.markVisited("http://c.com"));
        store.updateTitle("http://a.com/", "A");
        Cursor c = store.queryUrl("a.com");
        c.moveToFirst();
        assertEquals("A", UrlHistoryStore.getTitle(c));
        c.close();
        assertTrue(store.deleteUrl("http://b.com/it's"));
        // Only a.com remains once b.com is deleted.
        assertEquals(1, count(store.getRecentHistory()));
    }

    @Test
    public void recentHistoryTrimsUnvisitedAndOldRowsPast200() throws InterruptedException {
        for (int i = 0; i < 205; i++) {
            store.insertUrl("http://h" + i + ".com", 0);
            store.markVisited("http://h" + i + ".com");
            // each visit gets its own created_date, so the cut at row 199 is exact
            Thread.sleep(2);
        }
        store.insertUrl("http://new.com", 0);
        // the cursor handed back was read before the trim
        assertEquals(206, count(store.getRecentHistory()));
        Cursor after = store.getRecentHistory();
        // Before the trim there were 205 visited rows plus the unvisited new.com; after it, 199
        // rows remain and new.com is gone.
        assertEquals(199, after.getCount());
        assertEquals(0, count(store.queryUrl("new.com")));
        after.close();
    }

    @Test
    public void nothingIsRecordedWhenHistoryIsOff() {
        // With this switch off, inserts record nothing and getRecentHistory returns null instead
        // of a cursor.
        AppPreferences.getInstance().setSecretKeywordEnabled(false);
        store.insertUrl("http://a.com", 0);
        assertNull(store.getRecentHistory());
        AppPreferences.getInstance().setSecretKeywordEnabled(true);
        store.insertUrl("http://a.com", 0);
        store.clear();
        // After clear, with recording on, the result is an empty cursor, not null.
        assertEquals(0, count(store.getRecentHistory()));
    }
}
