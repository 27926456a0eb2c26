/*
 * Robolectric tests for the singleton page manager, covering adding, closing, saving, eviction
 * beyond eight pages, history popping and restoring the page list. Each test starts from release()
 * followed by getInstance(), and tearDown releases again, so one test's pages do not carry into
 * the next. Inside a test, the same release-then-getInstance pair stands in for an app restart,
 * which must rebuild pages from what was saved earlier.
 */
package com.nhn.android.search.browser.multiwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiWebViewManager2Test {

    private Context context;
    /**
     * Reassigned after each simulated restart, so always read it through this field rather than
     * caching it.
     */
    private MultiWebViewManager2 manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Releasing first drops any instance the singleton holds, so the getInstance call below
        // builds a new one.
        MultiWebViewManager2.getInstance().release();
        manager = MultiWebViewManager2.getInstance();
    }

    @After
    public void tearDown() {
        MultiWebViewManager2.getInstance().release();
    }

    /**
     * Copies the iterator into a list in iteration order, so tests can check membership and
     * position, as in names().get(7).
     */
    private List<String> names() {
        List<String> list = new ArrayList<String>();
        for (Iterator<String> it = manager.pageNameIterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * The saved page state holds only a "url" key, which the assertions read back through
     * getBundle().getString("url").
     */
    private Bundle state(String url) {
        Bundle b = new Bundle();
        b.putString("url", url);
        return b;
    }

    @Test
    public void pagesAreAddedClosedAndSavedAcrossRestart() {
        String a = manager.generateName();
        String b = manager.generateName();
        String c = manager.generateName();
        // An index of -1 appends, so after three adds the last page c is current at index 2.
        manager.addPage(a, -1);
        manager.addPage(b, -1);
        manager.addPage(c, -1);
        assertEquals(3, manager.getPageCount());
        assertEquals(c, manager.currentPageName);
        assertEquals(2, manager.selectedIndex);

        manager.savePage(context, state("http://b.example/"), b);
        assertEquals("http://b.example/", manager.getEntryByName(b).getBundle().getString("url"));

        // closing the current last page makes its left neighbour current
        assertEquals(b, manager.removePage(c));
        assertEquals(1, manager.selectedIndex);
        // closing a page before the current one shifts the selection
        manager.getEntryByName(b).title = "B page";
        // a sits at index 0, before the current page b, so b stays current while its index drops
        // from 1 to 0.
        assertEquals(b, manager.removePage(a));
        assertEquals(0, manager.selectedIndex);
        assertFalse(context.getFileStreamPath(c).exists());

        // the list is saved; a new manager (next start) restores names, titles and the saved page
        manager.release();
        // The rebuilt manager must restore b's name, its title, the selection and its saved
        // bundle.
        manager = MultiWebViewManager2.getInstance();
        assertEquals(1, manager.getPageCount());
        assertEquals(b, manager.getEntry(0).name);
        assertEquals("B page", manager.getEntry(0).title);
        assertEquals(0, manager.selectedIndex);
        assertEquals("http://b.example/", manager.getEntry(0).getBundle().getString("url"));
    }

    @Test
    public void addPageReplacesAtIndexAndEvictsOldestBeyondEight() throws Exception {
        List<String> added = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            String name = manager.generateName();
            manager.addPage(name, -1);
            manager.savePage(context, state("u" + i), name);
            added.add(name);
            // The 2 ms pause gives each save a distinct, later time, so save order decides which
            // page is oldest.
            Thread.sleep(2);
        }
        // the page with the oldest saved time goes when a ninth is opened
        manager.savePage(context, state("u0 again"), added.get(0));
        String ninth = manager.generateName();
        manager.addPage(ninth, -1);
        assertEquals(8, manager.getPageCount());
        assertFalse(names().contains(added.get(1)));
        assertTrue(names().contains(added.get(0)));
        assertNull(manager.getEntryByName(added.get(1)));
        assertEquals(ninth, manager.currentPageName);

        // an index past the end replaces the last page
        String replacing = manager.generateName();
        // 42 is past the end of the eight pages, so the page at index 7 is replaced, the count
        // stays 8 and the selection is 7.
        manager.addPage(replacing, 42);
        assertEquals(8, manager.getPageCount());
        assertEquals(replacing, names().get(7));
        assertFalse(names().contains(ninth));
        assertEquals(7, manager.selectedIndex);
    }

    @Test
    public void historyPopsBackToAnOpenPage() {
        String a = manager.generateName();
        String b = manager.generateName();
        manager.addPage(a, -1);
        manager.addPage(b, -1);
        manager.historyStack.push(a);
        // "gone" ends up on top of the stack and names no open page.
        manager.historyStack.push("gone");
        assertNotNull(manager.getEntryByName(b));
        // popping closes the current page and skips names that are no longer open
        assertEquals(a, manager.popHistory());
        assertNull(manager.getEntryByName(b));
        assertNull(manager.popHistory());
    }

    @Test
    public void aSavedListOfNinePagesRestoresTheFirstEight() {
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            // Builds "page2000|page2001|…|page2008|", nine names each followed by '|'.
            saved.append("page").append(2000 + i).append('|');
        }
        // The same list is written under both preference names, so the restore finds it whichever
        // one the manager reads.
        for (String prefs : new String[] { "SAVED_WEBVIEW", "SAVED_WEBVIEW_HIGGS_XLK" }) {
            context.getSharedPreferences(prefs, 0).edit()
                    .putString("WEBVIEW_NAME_LIST", saved.toString()).commit();
        }
        manager.release();
        manager = MultiWebViewManager2.getInstance();
        // Only the first eight names, page2000 to page2007, are restored; page2008 is dropped.
        assertEquals(8, manager.getPageCount());
        assertEquals("page2007", names().get(7));
        assertFalse(names().contains("page2008"));
    }
}
