/*
 * Checks the browsing history kept by HistoryDatabaseManager, a singleton whose writes run on a
 * thread named HistoryDatabaseWorker. Visits are posted as tasks, and HistoryLoader reads the
 * stored rows back newest first. Because the writes are asynchronous, the tests either poll
 * getHistoryCount or idle the worker's looper directly. release ends the worker thread, and
 * getInstance after it gives a manager with a new worker, so each test releases what it used.
 */
package com.nhn.android.search.history.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.ShadowWebIconDatabase;
import com.nhn.android.search.history.HistoryLoader;
import com.nhn.android.search.history.SearchHistoryItem;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class HistoryDatabaseManagerTest {

    /**
     * Polls up to 300 times at 10 ms, about 3 seconds, and then asserts, so a count that is never
     * reached fails instead of hanging.
     */
    private static void waitForCount(HistoryDatabaseManager manager, int count) throws InterruptedException {
        for (int i = 0; i < 300 && manager.getHistoryCount() != count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, manager.getHistoryCount());
    }

    /** Runs every task posted to the history worker so far. */
    private static void drainWorker() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Matches the worker by thread name, so every looper on a thread with that name is
            // idled.
            if ("HistoryDatabaseWorker".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Visits recorded by the browser are listed newest first with their titles; a deleted one is gone. */
    @Test
    public void recordsListsAndDeletesVisits() throws Exception {
        HistoryDatabaseManager manager = HistoryDatabaseManager.getInstance();
        // Releases any manager left by an earlier test, so this test starts with a fresh instance
        // and worker.
        manager.release();
        manager = HistoryDatabaseManager.getInstance();

        manager.postTask(0, new SearchHistoryItem("https://a.example/"));
        waitForCount(manager, 1);
        // The pause spaces the visit times so that b is newer than a, which fixes the newest-first
        // order checked below.
        Thread.sleep(5);
        // The apostrophe makes the URL's quote character survive storage; deleteByUrl later has to
        // match it exactly.
        manager.postTask(0, new SearchHistoryItem("https://b.example/it's"));
        // Posting with 1 and a title for an already recorded URL adds no row: the count waits for
        // 2, and the title is later read back as Page A.
        manager.postTask(1, new SearchHistoryItem("https://a.example/", "Page A"));
        waitForCount(manager, 2);
        // The title change leaves the count unchanged, so a fixed sleep gives it time to run.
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
        // The visit posted with recording off leaves the count at 1.
        assertEquals(1, manager.getHistoryCount());
        manager.release();
    }

    /** Releasing the manager ends its worker thread; the next manager starts its own. */
    @Test
    public void releaseEndsTheWorkerThread() throws Exception {
        HistoryDatabaseManager manager = HistoryDatabaseManager.getInstance();
        manager.postTask(0, new SearchHistoryItem("https://a.example/"));
        waitForCount(manager, 1);
        // Only a live thread with the worker's name is taken, because a finished worker from an
        // earlier manager may share that name.
        manager.clearAll();
        Thread worker = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("HistoryDatabaseWorker".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                worker = looper.getThread();
            }
        }

        manager.release();
        // Waits up to 3 seconds for the thread to end; if it is still alive, the assertion fails.
        worker.join(3000);
        assertFalse(worker.isAlive());
    }

    /** Pages the browser's web view visits stay in the history once the visit tasks have run; about: pages are not kept. */
    @Test
    public void browserVisitsStayInHistory() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserLauncher.openInAppBrowser(host, "http://m.example.com/news");
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) browser.getMultiWebView().getCurrentFragment().getWebView().getThis();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Each URL goes through onPageStarted and then doUpdateVisitedHistory, the order a page
        // load uses. The worker is drained before the next URL, so visits are stored in order.
        // about:blank is not kept, which leaves 2 rows.
        for (String url : new String[] {"http://m.example.com/news", "https://shop.example.org/item?id=7", "about:blank"}) {
            client.onPageStarted(web, url, null);
            client.doUpdateVisitedHistory(web, url, false);
            drainWorker();
        }

        List<SearchHistoryItem> items = HistoryLoader.loadAll();
        assertEquals(2, items.size());
        assertEquals("https://shop.example.org/item?id=7", items.get(0).getKeyword());
        assertEquals("http://m.example.com/news", items.get(1).getKeyword());
        // Clears the rows and ends the worker so the singleton starts empty for later tests.
        HistoryDatabaseManager.getInstance().clearAll();
        HistoryDatabaseManager.getInstance().release();
    }
}
