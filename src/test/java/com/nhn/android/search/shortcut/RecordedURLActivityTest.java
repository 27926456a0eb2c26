/*
 * Tests the recorded-URL screen against the HistoryDatabaseManager singleton, which applies posted
 * writes away from the calling thread. The record helper posts each visit and polls the history
 * count until the write lands. The screen then lists those visits and returns the tapped URL as
 * its result data. Tear-down releases the database, so each case starts with an empty history.
 */
package com.nhn.android.search.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.history.HistoryAdapter;
import com.nhn.android.search.history.SearchHistoryItem;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;

import com.nhn.android.testing.ViewTrees;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** The recorded-URL screen the browser's history button and the privacy settings open. */
@RunWith(RobolectricTestRunner.class)
public class RecordedURLActivityTest {

    /**
     * Runs after every case, so the next getInstance call in a later test opens a new store.
     */
    @After
    public void tearDown() {
        HistoryDatabaseManager.getInstance().release();
    }

    /**
     * Posts one visit, then waits up to 300 rounds of 10 ms, about three seconds, for the count to
     * rise. A timeout falls through without failing here and shows up later as a wrong count.
     */
    private static void record(String url) throws InterruptedException {
        HistoryDatabaseManager manager = HistoryDatabaseManager.getInstance();
        int count = manager.getHistoryCount();
        manager.postTask(0, new SearchHistoryItem(url));
        for (int i = 0; i < 300 && manager.getHistoryCount() == count; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(20);
    }

    /** Visited URLs are listed newest first; tapping one returns it as the result. */
    @Test
    public void listsVisitedUrlsAndReturnsTheTappedOne() throws Exception {
        record("https://a.example/");
        record("https://b.example/");

        // An intent without extra_fromsetting, as when the browser opens the screen.
        Activity activity = Robolectric.buildActivity(RecordedURLActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ViewTrees.first(activity.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(list);
        // grouped by date: row 0 is today's separator, row 1 the newest visit
        list.scrollToPosition(1);
        // The list is measured and laid out to 480 by 800 by hand so that findViewByPosition below
        // has laid-out rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, list.getVisibility());
        // getHistoryCount counts visits only, so it is two and leaves out the date separator row.
        assertEquals(2, ((HistoryAdapter) list.getAdapter()).getHistoryCount());
        View row = list.getLayoutManager().findViewByPosition(1);
        TextView first = row.findViewById(R.id.list_subtext);
        assertEquals("https://b.example/", first.getText().toString());
        // Before any tap the result is still the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Tapping the row finishes the screen at once, with the row's URL as the result data.
        row.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://b.example/", shadowOf(activity).getResultIntent().getDataString());
    }

    /** Delete-all asks first; confirmed, the history is gone and the empty view is shown. */
    @Test
    public void deleteAllClearsHistoryAfterConfirmation() throws Exception {
        record("https://a.example/");
        // extra_fromsetting marks the settings entry, which changes what the left title button
        // does.
        Intent intent = new Intent().putExtra("extra_fromsetting", true);
        RecordedURLActivity activity = Robolectric.buildActivity(RecordedURLActivity.class, intent).setup().get();

        // The right title button only opens the confirmation dialog; the one visit stays stored
        // until the positive button is clicked.
        activity.findViewById(R.id.title_right_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(1, HistoryDatabaseManager.getInstance().getHistoryCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the cleared history and the empty view reach the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, HistoryDatabaseManager.getInstance().getHistoryCount());
        assertNotNull(activity.findViewById(R.id.txtEmptyDesc));
        // With nothing left to delete, the delete-all button is disabled.
        assertTrue(!activity.findViewById(R.id.title_right_btn).isEnabled());

        // opened from settings, the left button closes the screen
        activity.findViewById(R.id.title_left_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
