/*
 * Checks the delete button of three recognition history screens when nothing is checked. Each
 * store gets one row, the screen is opened, the title's right button switches to edit mode, and
 * delete is pressed. Every screen must show the same choose-what-to-delete toast, read from one
 * string resource, and every store must still hold its row afterward.
 */
package com.nhn.android.search.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.musicsearch.MusicHistoryDb;
import com.nhn.android.search.dao.musicsearch.MusicSearchResult;
import com.nhn.android.search.dao.recognition.SbiHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryItem;
import com.nhn.android.search.ui.recognition.MusicSearchHistoryActivity;
import com.nhn.android.search.ui.recognition.codesearch.BarcodeHistoryActivity;
import com.nhn.android.search.ui.recognition.searchbyimage.SBIHistoryActivity;
import com.nhn.android.search.ui.recognition.searchbyimage.SBISearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The delete button of the recognition history screens, pressed in edit mode with nothing checked. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDeleteMessagesTest {

    /**
     * Idles the main looper after setup so work posted while the screen starts has run before edit
     * mode is entered. Returns the latest toast's text, or null if no toast was shown.
     */
    private static String pressDeleteWithNothingChecked(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.title_right_btn).performClick();
        activity.findViewById(R.id.button_left_do_this).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Closes the cursor after counting, so callers can pass a fresh query inline.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Music, barcode and image search histories ask to choose what to delete, as the Japanese history does, and keep every row. */
    @Test(timeout = 60000)
    public void deleteWithNothingCheckedAsksToChoose() throws Exception {
        // The activity is built but never set up; it is used only to resolve the expected string.
        String choose = Robolectric.buildActivity(Activity.class).get().getString(R.string.choice_delete_keyword);

        MusicHistoryDb.createTable();
        MusicSearchResult song = new MusicSearchResult();
        song.track_id = "t1";
        song.title = "Song";
        song.artist = "Band";
        song.scan_date = 1000L;
        MusicHistoryDb.saveResult(song);
        assertEquals(choose, pressDeleteWithNothingChecked(MusicSearchHistoryActivity.class));
        assertEquals(1, count(MusicHistoryDb.loadAll()));

        BarcodeHistoryDao.addItem(new BarcodeHistoryItem(1, "8801234567890", "8801234567890"));
        assertEquals(choose, pressDeleteWithNothingChecked(BarcodeHistoryActivity.class));
        assertEquals(1, BarcodeHistoryDao.getHistory(3).size());

        // The image search table is created only when it is missing, so a table already present is
        // reused.
        if (!SbiHistoryDao.exists()) {
            SbiHistoryDao.createTable();
        }
        SBISearchResult search = new SBISearchResult();
        search.id = "a";
        search.url = "https://sbi.example/a";
        search.keyword = new String[] {"lamp"};
        SbiHistoryDao.saveResult(search, 2000L);
        assertEquals(choose, pressDeleteWithNothingChecked(SBIHistoryActivity.class));
        // The image history still holds its one saved row after the press.
        assertEquals(1, count(SbiHistoryDao.queryAll()));
    }
}
