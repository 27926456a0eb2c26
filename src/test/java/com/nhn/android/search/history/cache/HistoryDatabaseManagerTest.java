package com.nhn.android.search.history.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nhn.android.search.history.HistoryLoader;
import com.nhn.android.search.history.SearchHistoryItem;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseManagerTest {

    private static void waitForCount(HistoryDatabaseManager manager, int count) throws InterruptedException {
        for (int i = 0; i < 300 && manager.getHistoryCount() != count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, manager.getHistoryCount());
    }

    /** Visits recorded by the browser are listed newest first with their titles; a deleted one is gone. */
    @Test
    public void recordsListsAndDeletesVisits() throws Exception {
        HistoryDatabaseManager manager = HistoryDatabaseManager.getInstance();
        manager.release();
        manager = HistoryDatabaseManager.getInstance();

        manager.postTask(0, new SearchHistoryItem("https://a.example/"));
        waitForCount(manager, 1);
        Thread.sleep(5);
        manager.postTask(0, new SearchHistoryItem("https://b.example/it's"));
        manager.postTask(1, new SearchHistoryItem("https://a.example/", "Page A"));
        waitForCount(manager, 2);
        Thread.sleep(50);

        List<SearchHistoryItem> items = HistoryLoader.loadAll();
        assertEquals(2, items.size());
        assertEquals("https://b.example/it's", items.get(0).getKeyword());
        assertEquals("https://a.example/", items.get(1).getKeyword());
        assertEquals("Page A", items.get(1).getTitle());

        assertTrue(manager.deleteByUrl("https://b.example/it's"));
        assertEquals(1, HistoryLoader.loadAll().size());

        // With history recording off, visits are not recorded.
        AppPreferences.getInstance().setSecretKeywordEnabled(false);
        manager.postTask(0, new SearchHistoryItem("https://c.example/"));
        Thread.sleep(50);
        assertEquals(1, manager.getHistoryCount());
        manager.release();
    }
}
