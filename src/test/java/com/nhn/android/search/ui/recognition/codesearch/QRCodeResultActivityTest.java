/*
 * Drives QRCodeResultActivity with scanned text passed in the "qrcode2" extra and checks what the
 * screen does with each kind of code. A URL code forwards to InAppBrowserActivity and finishes.
 * Plain text is shown as the title. MECARD and vCard codes are split into the typed lists typea to
 * typed, and each row acts by its type when tapped. The helpers row and rows read those lists by
 * finding the search_barcode_item_content text inside each child, so they depend on every row
 * layout using that id.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryItem;
import com.nhn.android.search.ui.control.QRCodeContentLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeResultActivityTest {

    /**
     * setup() runs create, start and resume, so whatever the screen decides from the extra has
     * already happened when this returns; no update_db extra is added here.
     */
    private QRCodeResultActivity open(String code) {
        return Robolectric.buildActivity(QRCodeResultActivity.class,
                new Intent().putExtra("qrcode2", code)).setup().get();
    }

    @Test
    public void singleUrlCodeOpensTheBrowser() {
        // The browser intent is already queued by the time open returns, because the forwarding
        // happens inside the lifecycle calls that setup() runs.
        QRCodeResultActivity activity = open("https://example.com/qr");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/qr", next.getDataString());
        // A finishing activity shows the result screen closes itself instead of staying behind the
        // browser.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainTextIsShownOnTheResultScreen() {
        // The code arrives with a CRLF line break and the title is expected with a bare LF, so the
        // shown text has its line breaks normalised.
        QRCodeResultActivity activity = open("hello\r\nworld");
        assertFalse(activity.isFinishing());
        assertEquals("hello\nworld", ((TextView) activity.findViewById(R.id.barcode_result_title)).getText().toString());
    }

    /** A scanned MECARD shows its typed rows (name, e-mail and URL, phone, memo) and is kept in the QR history. */
    @Test
    public void meCardShowsTypedRowsAndIsKept() {
        // The update_db extra is set to true here so the scan is written to the history that the
        // test reads back at the end.
        QRCodeResultActivity activity = Robolectric.buildActivity(QRCodeResultActivity.class, new Intent()
                .putExtra("qrcode2", "MECARD:N:Hong Gildong;TEL:0212345678;EMAIL:hong@mail.example;"
                        + "URL:http://hong.example/;NOTE:see you;;").putExtra("update_db", true)).setup().get();
        // rows returns the list's contents in child order, formatted by List.toString, so two rows
        // compare as "[a, b]".
        assertEquals("[Hong Gildong]", rows(activity, R.id.qrcode_group_typea_list));
        // The e-mail and the URL share the typeb list, with the e-mail first, matching their order
        // in the card.
        assertEquals("[hong@mail.example, http://hong.example/]", rows(activity, R.id.qrcode_group_typeb_list));
        assertEquals("[0212345678]", rows(activity, R.id.qrcode_group_typec_list));
        assertEquals("[see you]", rows(activity, R.id.qrcode_group_typed_list));
        // No field of this card belongs to the typee group, so its whole wrapper is hidden rather
        // than shown empty.
        assertEquals(View.GONE, activity.findViewById(R.id.qrcode_group_typee_wrap).getVisibility());
        // The stored item is read back as the first entry of getHistory(2), and its title is the
        // card's name.
        BarcodeHistoryItem kept = BarcodeHistoryDao.getHistory(2).getItem(0);
        assertEquals("Hong Gildong", kept.getTitle());
    }

    /** Each row of a scanned vCard acts by its type: the URL opens, the e-mail composes, the phone dials, the name is copied. */
    @Test
    public void vCardRowsActByTheirType() {
        QRCodeResultActivity activity = open("BEGIN:VCARD\nVERSION:3.0\nN:Kim;Minsu\nTEL;TYPE=CELL:010-2222-3333\n"
                + "EMAIL:minsu@mail.example\nURL:http://minsu.example/\nEND:VCARD");
        // This drops anything setup queued, so each getNextStartedActivity in the loop sees only
        // the intent from its own tap.
        shadowOf(activity).clearNextStartedActivities();
        // Each entry holds the row text, the expected action and the expected data URI. Action and
        // data are compared as one string so a failure shows both.
        String[][] taps = { { "http://minsu.example/", Intent.ACTION_VIEW, "http://minsu.example/" },
                { "minsu@mail.example", Intent.ACTION_VIEW, "mailto:minsu@mail.example" },
                { "010-2222-3333", Intent.ACTION_DIAL, "tel:010-2222-3333" } };
        for (String[] tap : taps) {
            row(activity, tap[0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(tap[1] + " " + tap[2], started.getAction() + " " + started.getDataString());
        }
        // The vCard N field "Kim;Minsu" is shown as "Kim Minsu". Tapping it starts nothing, as the
        // null check proves, and puts that text on the clipboard instead.
        row(activity, "Kim Minsu").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Kim Minsu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A contact with more than three phone numbers is refused: add says so and opens no contact screen. */
    @Test
    public void contactWithFourPhonesIsNotAdded() {
        // The code carries four TEL fields, one more than a contact may hold.
        QRCodeResultActivity activity = open("MECARD:N:Lee;TEL:0211112222;TEL:0233334444;TEL:0255556666;TEL:0277778888;;");
        // This clears setup's intents so the null check below can only fail because of the add
        // button.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.qrcode_group_add_btn).performClick();
        assertEquals(activity.getString(R.string.qrcode_result_content_can_not_add), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The row showing that content, in any of the result's lists. */
    private static View row(QRCodeResultActivity activity, String content) {
        // Only lists typea, typeb and typec are searched, so memo rows in typed can't be found by
        // this helper.
        for (int listId : new int[] { R.id.qrcode_group_typea_list, R.id.qrcode_group_typeb_list, R.id.qrcode_group_typec_list }) {
            QRCodeContentLinearLayout list = (QRCodeContentLinearLayout) activity.findViewById(listId);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.search_barcode_item_content);
                // Children without the content view are skipped instead of failing the cast or the
                // comparison.
                if (text != null && content.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        // The failure message names the text that was looked for.
        throw new AssertionError("no row " + content);
    }

    private static String rows(QRCodeResultActivity activity, int listId) {
        QRCodeContentLinearLayout list = (QRCodeContentLinearLayout) activity.findViewById(listId);
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.search_barcode_item_content);
            // Children lacking the content view are left out, so a list with no such rows yields
            // "[]".
            if (content != null) {
                contents.add(content.getText().toString());
            }
        }
        return contents.toString();
    }
}
