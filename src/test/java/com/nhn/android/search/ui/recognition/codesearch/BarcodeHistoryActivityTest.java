/*
 * Robolectric tests of the barcode history list. Before each test, history kind 3 is cleared and
 * three scans are stored: one of type 1, then two of type 2, a few milliseconds apart. Each test
 * opens BarcodeHistoryActivity and lays its list out by hand so the rows exist as child views. It
 * then drives the tabs, row taps and edit-mode buttons, and checks both the adapter and
 * BarcodeHistoryDao.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BarcodeHistoryActivityTest {

    /**
     * The text serves as both title and data; the 3 ms sleep keeps scan times, the row key,
     * distinct, so no insert overwrites another and the newest-first order is fixed.
     */
    private static void add(int type, String data) throws InterruptedException {
        BarcodeHistoryItem item = new BarcodeHistoryItem(type, data, data);
        BarcodeHistoryDao.addItem(item);
        Thread.sleep(3); // the scan time is the row key
    }

    @Before
    public void history() throws InterruptedException {
        // Empties the store first so rows left by earlier tests do not change the counts.
        BarcodeHistoryDao.deleteAll(3);
        add(1, "8801234567890");
        add(2, "https://qr.example/one");
        add(2, "WIFI:S:home;;");
    }

    private BarcodeHistoryActivity open() {
        BarcodeHistoryActivity activity = Robolectric.buildActivity(BarcodeHistoryActivity.class).setup().get();
        // Runs the list loading the activity posts on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(BarcodeHistoryActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Rows exist as child views only after measure and layout; 480x1600 is tall enough for all
        // three rows, so getChildAt(position) finds the tapped one.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static void tapRow(BarcodeHistoryActivity activity, int position) {
        ListView list = list(activity);
        // Fires the item click listener with the row view, its position, and an id equal to the
        // position.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** The list shows every scan, newest first; the tabs filter barcodes and QR codes; a QR row opens its result. */
    @Test(timeout = 60000)
    public void tabsFilterAndQrRowOpensResult() {
        BarcodeHistoryActivity activity = open();
        // Row 0 is the newest scan, the last one added in history().
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals("WIFI:S:home;;",
                ((BarcodeHistoryItem) list(activity).getAdapter().getItem(0)).getOriginalData());

        // The barcode tab keeps the one type-1 scan, and the QR tab the two type-2 scans.
        activity.findViewById(R.id.history_tab_btn_barcode).performClick();
        assertEquals(1, list(activity).getAdapter().getCount());
        activity.findViewById(R.id.history_tab_btn_qrcode).performClick();
        assertEquals(2, list(activity).getAdapter().getCount());

        // Row 1 on the QR tab is the older QR scan; its original data travels in the qrcode2
        // extra.
        tapRow(activity, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://qr.example/one", next.getStringExtra("qrcode2"));
    }

    /** In edit mode a tapped row is checked and the delete button removes just that scan from the store. */
    @Test(timeout = 60000)
    public void deleteCheckedRow() {
        BarcodeHistoryActivity activity = open();
        // title_right_btn switches to edit mode, where a tap checks a row instead of opening it.
        activity.findViewById(R.id.title_right_btn).performClick();
        assertTrue(activity.inEditMode);
        tapRow(activity, 0);
        activity.findViewById(R.id.button_left_do_this).performClick();

        // getHistory(3) still counts both kinds: three minus the deleted newest leaves two.
        assertEquals(2, BarcodeHistoryDao.getHistory(3).size());
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("https://qr.example/one",
                ((BarcodeHistoryItem) list(activity).getAdapter().getItem(0)).getOriginalData());
        // A finished delete leaves edit mode.
        assertTrue(!activity.inEditMode);
    }

    /** Select all turns the button into "delete all", which asks first and then empties only the current tab. */
    @Test(timeout = 60000)
    public void deleteAllOfTabAfterConfirm() {
        BarcodeHistoryActivity activity = open();
        activity.findViewById(R.id.history_tab_btn_qrcode).performClick();
        activity.findViewById(R.id.title_right_btn).performClick();
        // In edit mode the right button selects all, and then shows the deleteAll label.
        Button right = (Button) activity.findViewById(R.id.button_right_do_this);
        right.performClick();
        assertEquals(activity.getString(R.string.deleteAll), right.getText().toString());

        activity.findViewById(R.id.button_left_do_this).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the dialog's positive button runs the delete; the idle lets the list refresh.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Kind 2 is now empty, while the one barcode scan survives under kind 3.
        assertEquals(0, BarcodeHistoryDao.getHistory(2).size());
        assertEquals(1, BarcodeHistoryDao.getHistory(3).size());
        assertEquals(0, list(activity).getAdapter().getCount());
    }
}
