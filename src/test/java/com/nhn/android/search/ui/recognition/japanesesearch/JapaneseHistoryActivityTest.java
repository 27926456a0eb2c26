/*
 * Before each test, JapaneseHistoryStore is emptied and three words are saved with times 1000,
 * 2000 and 3000. The tests then open JapaneseHistoryActivity and force its ListView to lay out so
 * row children exist. One test checks newest-first order and deleting one checked row. The other
 * checks deleting everything after the confirm dialog.
 */
package com.nhn.android.search.ui.recognition.japanesesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.nhn.android.search.R;
import com.nhn.android.search.history.common.JapaneseHistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JapaneseHistoryActivityTest {

    private static void save(String title, long time) {
        JapaneseHistoryActivity.JapaneseHistoryItem item = new JapaneseHistoryActivity.JapaneseHistoryItem();
        item.title = title;
        item.time = time;
        // The time is written into the map again as a string, so the stored time is the argument
        // whatever toMap put there.
        HashMap<String, String> map = item.toMap();
        map.put("time", String.valueOf(time));
        JapaneseHistoryStore.getInstance().insertHistory(map);
    }

    @Before
    public void history() {
        JapaneseHistoryStore.getInstance().createTable();
        // A null argument empties the table, so every test starts from exactly the three words
        // below.
        JapaneseHistoryStore.getInstance().deleteHistory(null);
        // The times rise in save order, so newest first lists them as "とり", "いぬ", "ねこ".
        save("ねこ", 1000L);
        save("いぬ", 2000L);
        save("とり", 3000L);
    }

    private static JapaneseHistoryActivity open() {
        JapaneseHistoryActivity activity = Robolectric.buildActivity(JapaneseHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(JapaneseHistoryActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Without measure and layout the list has no child rows, and getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Saved words are listed newest first; checking one and deleting removes only it. */
    @Test(timeout = 60000)
    public void listAndDeleteChecked() {
        JapaneseHistoryActivity activity = open();
        ListView list = list(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("とり", ((JapaneseHistoryActivity.JapaneseHistoryItem) list.getAdapter().getItem(0)).getTitle());

        activity.findViewById(R.id.title_right_btn).performClick();
        // Position 1 is "いぬ". Deleting it leaves "とり" and "ねこ", so "ねこ" moves to index 1, as
        // asserted below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(R.id.delete_all_button).performClick();

        assertEquals(2, JapaneseHistoryStore.getInstance().getHistory(activity).size());
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("ねこ", ((JapaneseHistoryActivity.JapaneseHistoryItem) list(activity).getAdapter().getItem(1)).getTitle());
    }

    /** With every row checked, delete asks first and then clears the whole history. */
    @Test(timeout = 60000)
    public void deleteAllAfterConfirm() {
        JapaneseHistoryActivity activity = open();
        activity.findViewById(R.id.title_right_btn).performClick();
        // edit_button checks every row, so delete takes the path that asks for confirmation.
        activity.findViewById(R.id.edit_button).performClick();
        activity.findViewById(R.id.delete_all_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion runs after the positive button, so the main looper is idled before the
        // store and the list are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, JapaneseHistoryStore.getInstance().getHistory(activity).size());
        assertEquals(0, list(activity).getAdapter().getCount());
    }
}
