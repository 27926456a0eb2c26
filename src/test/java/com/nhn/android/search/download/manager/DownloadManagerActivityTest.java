/*
 * Checks the downloads screen against real files. write creates 1536-byte files with chosen ages
 * in two storage folders, and DownloadManagerActivity lists them through a DownloadListAdapter
 * grouped into sections by age. Select all and delete then remove the checked files after a
 * confirmation dialog. Two helpers walk the view tree: one finds the list, the other checks
 * whether a visible view shows a given text. A second test removes a StackedViewActivity entry
 * using a label string that is equal to, but not the same object as, the one added.
 */
package com.nhn.android.search.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.nhn.android.search.R;
import com.nhn.android.widget.StackedViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The downloads screen the browser's menu opens: files of Download and Naver, select all, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    /**
     * The last-modified time is now minus ageMillis, so 0 gives a fresh file and larger values
     * push a file into older sections.
     */
    private static File write(String dir, String name, long ageMillis) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1536]);
        out.close();
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * A view that is not VISIBLE hides its whole subtree, so the search stops there. Any TextView
     * subclass, such as a Button, also matches.
     */
    private static boolean showsText(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return false;
        }
        if (v instanceof android.widget.TextView) {
            return text.equals(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (showsText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listsDownloadsAndDeletesTheSelectedOnes() throws Exception {
        File a = write("Download", "a.txt", 1000);
        File b = write("Naver", "b.jpg", 2000);
        // 40 days old, far enough back to fall into a later section than a and b.
        File old = write("Download", "old.pdf", 40L * 24 * 60 * 60 * 1000);
        // The .ndtemp file must be neither counted nor deleted.
        File partial = write("Download", "c.ndtemp", 0);

        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = findList(activity.getWindow().getDecorView());
        DownloadListAdapter adapter = (DownloadListAdapter) list.getAdapter();
        // the unfinished download is left out; the newest section is open, the older one closed
        assertEquals(3, adapter.getFileCount());
        // Four rows: the open section's header, a, b, and then the closed section's header.
        // old.pdf counts in getFileCount but has no row while its section is closed.
        assertEquals(4, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof ListSeparationData);
        // a (1 second old) comes before b (2 seconds old): files are newest first across both
        // folders.
        assertEquals(a.getAbsolutePath(), ((FileItem) adapter.getItem(1)).getPath());
        assertEquals(b.getAbsolutePath(), ((FileItem) adapter.getItem(2)).getPath());
        assertTrue(adapter.getItem(3) instanceof ListSeparationData);

        // nothing selected: delete only says so
        Button delete = (Button) activity.findViewById(R.id.delete_button);
        delete.performClick();
        // With nothing selected, pressing delete opens no confirmation dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        activity.findViewById(R.id.select_all).performClick();
        assertEquals(activity.getString(R.string.download_manager_unselect_all),
                ((Button) activity.findViewById(R.id.select_all)).getText().toString());
        // The delete label ends with the selected count. It is 3 here, so it includes old.pdf from
        // the closed section.
        assertTrue(delete.getText().toString().endsWith(" 3"));
        // After select all the count rises from 4 to 5, so old.pdf now has a row of its own.
        assertEquals(5, adapter.getCount());

        delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that work posted by the confirm click runs before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertFalse(old.exists());
        assertTrue(partial.exists());
        assertEquals(0, adapter.getFileCount());
        // the empty entry is stacked over the list
        assertTrue(showsText(activity.contentContainer, activity.getString(R.string.download_manager_empty)));
    }

    @Test
    public void removesTheEntryOfALabelBuiltAtRuntime() {
        // the bare stack: the downloads screen's own class would keep this run's storage folder
        StackedViewActivity activity = Robolectric.buildActivity(StackedViewActivity.class).setup().get();
        android.view.View extra = new android.view.View(activity);
        activity.addEntry("extra", null, extra, null);
        // new String gives a label equal to the added one but a different object, so removeEntry
        // must match labels by value.
        assertTrue(activity.removeEntry(new String("extra")));
        // The removed entry's view is detached from its parent.
        assertNull(extra.getParent());
    }
}
