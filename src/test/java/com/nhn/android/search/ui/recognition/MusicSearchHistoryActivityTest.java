/*
 * Exercises the music-recognition history screen against its database. Before each test the table
 * is created, earlier rows are cleared and two songs are saved with scan dates 1000 and 2000.
 * Tests open the activity, give its list a fixed layout so row views exist, then tap rows in
 * browse or edit mode and check list visibility, the stored row count and the remaining track.
 */
package com.nhn.android.search.ui.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.musicsearch.MusicHistoryDb;
import com.nhn.android.search.dao.musicsearch.MusicSearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicSearchHistoryActivityTest {

    /**
     * Saves one history row; the artist is derived from the track id and the scan date decides the
     * row's place in the list.
     */
    private static void save(String trackId, String title, long scanDate) {
        MusicSearchResult result = new MusicSearchResult();
        result.track_id = trackId;
        result.title = title;
        result.artist = "artist " + trackId;
        result.scan_date = scanDate;
        MusicHistoryDb.saveResult(result);
    }

    @Before
    public void history() {
        MusicHistoryDb.createTable();
        MusicHistoryDb.deleteByScanDates(null);
        // t2 has the later scan date, 2000, so newest-first order puts t2 at row 0 and t1 at row
        // 1.
        save("t1", "First song", 1000L);
        save("t2", "Second song", 2000L);
    }

    private static MusicSearchHistoryActivity open() {
        MusicSearchHistoryActivity activity = Robolectric.buildActivity(MusicSearchHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A fixed measure and layout make the list create its row views, which getChildAt and
     * performItemClick need; 480 by 1600 leaves room for both rows.
     */
    private static ListView list(MusicSearchHistoryActivity activity) {
        ListView list = activity.listView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Counts every stored row and closes the cursor before returning.
     */
    private static int storedCount() {
        Cursor cursor = MusicHistoryDb.loadAll();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Recognised songs are listed newest first; a tap opens the song's result and back returns to the list. */
    @Test(timeout = 60000)
    public void tapShowsResultPanel() {
        MusicSearchHistoryActivity activity = open();
        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping the first row opens that song's result, which hides the list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.GONE, activity.listView.getVisibility());

        // Back is sent straight to onKeyDown and must return to the list instead of finishing the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        assertTrue(!activity.isFinishing());
    }

    /** In edit mode a tapped row is checked and delete removes only that song from the history. */
    @Test(timeout = 60000)
    public void deleteChecked() {
        MusicSearchHistoryActivity activity = open();
        // The title's right button switches the list into edit mode, where a tap checks a row
        // instead of opening it.
        activity.findViewById(R.id.title_right_btn).performClick();
        ListView list = list(activity);
        // Row 1 is t1, the older song, so deleting the checked row must leave only t2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(R.id.button_left_do_this).performClick();

        assertEquals(1, storedCount());
        assertEquals("t2", firstTrack());
        // The list is laid out again so the adapter count reflects the deletion.
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    /**
     * Reads column 0 of the first stored row, which the test compares against the track id.
     */
    private static String firstTrack() {
        Cursor cursor = MusicHistoryDb.loadAll();
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        return id;
    }
}
