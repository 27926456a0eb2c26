/*
 * Robolectric tests of the manual barcode entry screen. type() builds the activity, puts a code in
 * the input field and taps confirm; each test then reads what the screen started and what it
 * toasted. Accepted codes open the in-app browser on a code search and are kept in the barcode
 * history, while refused codes start nothing and show the input error.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BarcodeManualInputActivityTest {

    private BarcodeManualInputActivity type(String code) {
        BarcodeManualInputActivity activity = Robolectric.buildActivity(BarcodeManualInputActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.barcode_manual_input_field)).setText(code);
        activity.findViewById(R.id.barcode_manual_input_confirm_btn).performClick();
        return activity;
    }

    @Test
    public void typedProductCodeOpensCodeSearch() {
        // The dash and space are dropped, so the 13 digits reach the query followed by
        // sm=bcd.type.
        Intent next = shadowOf(type("880-1234 567890")).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getDataString(), next.getDataString().endsWith("query=8801234567890&sm=bcd.type"));
        // The code is kept in the barcode history with its result page.
        BarcodeHistoryItem kept = BarcodeHistoryDao.getHistory(1).getItem(0);
        // getHistory(1) reads the barcode history; the entry is titled by the digits and keeps the
        // result page URL as data2.
        assertEquals("8801234567890", kept.getTitle());
        assertEquals(next.getDataString(), kept.data2);
    }

    @Test
    public void codesOfOtherLengthsOrLettersAreRefused() {
        String error = RuntimeEnvironment.getApplication().getString(R.string.barcode_manual_input_error);
        // Seven digits, eleven digits, a letter and the empty string are refused; the lines after
        // the loop show that eight and twelve digits are accepted, which probes the bounds from
        // both sides.
        for (String code : new String[] {"1234567", "12345678901", "12345678a", ""}) {
            // The toast record is reset each round, so every refusal must show its own toast.
            ShadowToast.reset();
            assertNull(code, shadowOf(type(code)).getNextStartedActivity());
            assertEquals(code, error, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(shadowOf(type("12345678")).getNextStartedActivity().getDataString().contains("query=12345678&"));
        assertTrue(shadowOf(type("123456789012")).getNextStartedActivity().getDataString().contains("query=123456789012&"));
    }
}
