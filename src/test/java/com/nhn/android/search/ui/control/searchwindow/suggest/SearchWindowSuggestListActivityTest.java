/*
 * Opens the search suggest screen with different launch extras and drives its searchWindow
 * directly, checking the intent each search starts. The search code at the end of the URL follows
 * the launch: widget, notification bar or plain. A query builder tab only fills the box, and a URL
 * search opens that URL once and closes the screen.
 */
package com.nhn.android.search.ui.control.searchwindow.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nhn.android.search.browser.InAppBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchWindowSuggestListActivityTest {

    private SearchWindowSuggestListActivity open(Intent intent) {
        SearchWindowSuggestListActivity activity = Robolectric
                .buildActivity(SearchWindowSuggestListActivity.class, intent).setup().get();
        // Idling runs the work posted during start, so the keyword is in the box before a test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void keywordFromWidgetIsSearchedInBrowserAndWindowCloses() {
        SearchWindowSuggestListActivity activity = open(new Intent()
                .putExtra("inWidget", true).putExtra("Keyword", "abc"));
        assertEquals("abc", activity.searchWindow.getInputText());
        activity.searchWindow.submitSearch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), next.getComponent().getClassName());
        // Only the tail is checked: the query and the widget search code, not the host or path.
        assertTrue(next.getDataString(), next.getDataString().endsWith("query=abc&sm=mwg_hty"));
        // The screen closes after the looper runs, so it is idled before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchCodeFollowsLaunchMode() {
        SearchWindowSuggestListActivity plain = open(new Intent().putExtra("Keyword", "x"));
        plain.searchWindow.submitSearch();
        assertTrue(shadowOf(plain).getNextStartedActivity().getDataString().endsWith("&sm=mob_hty.idx"));

        SearchWindowSuggestListActivity noti = open(new Intent().putExtra("inNotiBar", true).putExtra("Keyword", "x"));
        noti.searchWindow.submitSearch();
        // The notification bar launch puts its own code in place of the plain one above.
        assertTrue(shadowOf(noti).getNextStartedActivity().getDataString().endsWith("&sm=mob_nsh"));
    }

    @Test
    public void queryBuilderTabOnlyFillsTheBoxAndUrlSearchOpensOnce() {
        SearchWindowSuggestListActivity activity = open(new Intent());
        activity.searchWindow.searchWithGnb("built", "Q_BUILDER");
        assertEquals("built", activity.searchWindow.getInputText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.searchWindow.searchKeyword("https://example.com/s?q=1");
        // The second search starts nothing; only the first URL is opened.
        activity.searchWindow.searchKeyword("https://example.com/other");
        assertEquals("https://example.com/s?q=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // null: no second intent was queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
