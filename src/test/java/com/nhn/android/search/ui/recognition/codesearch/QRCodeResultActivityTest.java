package com.nhn.android.search.ui.recognition.codesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeResultActivityTest {

    private QRCodeResultActivity open(String code) {
        return Robolectric.buildActivity(QRCodeResultActivity.class,
                new Intent().putExtra("qrcode2", code)).setup().get();
    }

    @Test
    public void singleUrlCodeOpensTheBrowser() {
        QRCodeResultActivity activity = open("https://example.com/qr");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/qr", next.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainTextIsShownOnTheResultScreen() {
        QRCodeResultActivity activity = open("hello\r\nworld");
        assertFalse(activity.isFinishing());
        assertEquals("hello\nworld", ((TextView) activity.findViewById(R.id.barcode_result_title)).getText().toString());
    }

    /** A scanned MECARD shows its typed rows (name, e-mail and URL, phone, memo) and is kept in the QR history. */
    @Test
    public void meCardShowsTypedRowsAndIsKept() {
        QRCodeResultActivity activity = Robolectric.buildActivity(QRCodeResultActivity.class, new Intent()
                .putExtra("qrcode2", "MECARD:N:Hong Gildong;TEL:0212345678;EMAIL:hong@mail.example;"
                        + "URL:http://hong.example/;NOTE:see you;;").putExtra("update_db", true)).setup().get();
        assertEquals("[Hong Gildong]", rows(activity, R.id.qrcode_group_typea_list));
        assertEquals("[hong@mail.example, http://hong.example/]", rows(activity, R.id.qrcode_group_typeb_list));
        assertEquals("[0212345678]", rows(activity, R.id.qrcode_group_typec_list));
        assertEquals("[see you]", rows(activity, R.id.qrcode_group_typed_list));
        assertEquals(View.GONE, activity.findViewById(R.id.qrcode_group_typee_wrap).getVisibility());
        BarcodeHistoryItem kept = BarcodeHistoryDao.getHistory(2).getItem(0);
        assertEquals("Hong Gildong", kept.getTitle());
    }

    private static String rows(QRCodeResultActivity activity, int listId) {
        QRCodeContentLinearLayout list = (QRCodeContentLinearLayout) activity.findViewById(listId);
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.search_barcode_item_content);
            if (content != null) {
                contents.add(content.getText().toString());
            }
        }
        return contents.toString();
    }
}
