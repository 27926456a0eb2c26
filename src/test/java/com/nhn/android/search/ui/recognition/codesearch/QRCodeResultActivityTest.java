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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
