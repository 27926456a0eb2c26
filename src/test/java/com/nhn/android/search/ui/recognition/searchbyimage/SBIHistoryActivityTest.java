/*
 * Before each test the SbiHistoryDao table is created if needed and emptied, and two results "a"
 * and "b" are saved with dates 1000 and 2000. SBIHistoryActivity is then opened with its
 * RecyclerView laid out. One test checks that a tap returns the result URL as the activity result.
 * The other checks that an edit-mode selection and delete remove a single row from the store and
 * the list.
 */
package com.nhn.android.search.ui.recognition.searchbyimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.recognition.SbiHistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SBIHistoryActivityTest {

    private static void save(String id, String url, long date) {
        SBISearchResult result = new SBISearchResult();
        result.id = id;
        result.url = url;
        result.keyword = new String[] {"kw " + id};
        SbiHistoryDao.saveResult(result, date);
    }

    @Before
    public void history() {
        // The table is created only when absent, so a table left by an earlier test is reused and
        // then emptied.
        if (!SbiHistoryDao.exists()) {
            SbiHistoryDao.createTable();
        }
        SbiHistoryDao.deleteByIds(null);
        // "b" has the later date, so it is the first card when the list is sorted newest first.
        save("a", "https://sbi.example/a", 1000L);
        save("b", "https://sbi.example/b", 2000L);
    }

    private static SBIHistoryActivity open() {
        SBIHistoryActivity activity = Robolectric.buildActivity(SBIHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(SBIHistoryActivity activity) {
        RecyclerView list = activity.recyclerView;
        list.measure(0, 0);
        // A RecyclerView creates no child views until it is measured and laid out.
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static int storedCount() {
        Cursor cursor = SbiHistoryDao.queryAll();
        int count = cursor.getCount();
        // The count is taken before the cursor is closed. Callers get just the number and never
        // hold the cursor.
        cursor.close();
        return count;
    }

    /** Past image searches are listed newest first; tapping one returns its result URL to the caller. */
    @Test(timeout = 60000)
    public void tapReturnsResultUrl() {
        SBIHistoryActivity activity = open();
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 is "b", so its URL is the one expected in the result intent.
        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://sbi.example/b", shadowOf(activity).getResultIntent().getData().toString());
    }

    /** In edit mode a tapped card is selected and delete removes only that search from the store. */
    @Test(timeout = 60000)
    public void deleteSelected() {
        SBIHistoryActivity activity = open();
        activity.findViewById(R.id.title_right_btn).performClick();
        // In edit mode this tap selects child 0, "b", instead of returning it, so "a" is the one
        // that remains.
        list(activity).getChildAt(0).performClick();
        activity.findViewById(R.id.button_left_do_this).performClick();

        assertEquals(1, storedCount());
        Cursor left = SbiHistoryDao.queryAll();
        // Column 1 of the cursor holds the saved id.
        assertEquals("a", left.getString(1));
        left.close();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertTrue(!activity.isFinishing());
    }
}
