/*
 * Checks how QRCodeManager.parse splits decoded QR text into typed items: MECARD fields, vCard
 * properties, and plain text with links or numbers in it. The items helper flattens each parsed
 * item to "type=value", so a whole result is compared as one string in parse order.
 */
package com.nhn.android.multimedia.recognition.barcodecore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** QR code text split into items, as QRCodeResultActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeManagerTest {

    static List<String> items(String text) {
        List<String> out = new ArrayList<String>();
        for (QRCodeManager.QRCodeData data : QRCodeManager.parse(text)) {
            out.add(data.mType + "=" + data.mString);
        }
        return out;
    }

    @Test
    public void meCardFieldsAreReadWithEscapesAndNameCommas() {
        // Backslash escapes are undone (\: becomes : and \; becomes ;), and the comma in the name
        // becomes a space, giving Doe John; the doubled ;; ends the card.
        List<String> got = items("MECARD:N:Doe,John;TEL:0212345678;EMAIL:j@x.com;URL:http\\://x.com;NOTE:a\\;b;;");
        assertEquals("[" + QRCodeManager.TYPE_NAME + "=Doe John, " + QRCodeManager.TYPE_TEL + "=0212345678, "
                + QRCodeManager.TYPE_EMAIL + "=j@x.com, " + QRCodeManager.TYPE_URL + "=http://x.com, "
                + QRCodeManager.TYPE_MEMO + "=a;b]", got.toString());
    }

    @Test
    public void vCardPropertiesGoByTypeAndTelephonesByParameter() {
        // The N value Doe;John;; gives "Doe John " with a trailing space. The TEL parameters CELL
        // and WORK choose their own item types, while a TEL with no parameter stays plain.
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John;;\r\nORG:Acme\r\nTEL;TYPE=CELL:010-1\r\n"
                + "TEL;TYPE=WORK:02-2\r\nTEL:03-3\r\nEMAIL;TYPE=INTERNET:j@x.com\r\nURL:http://x.com/a\r\nEND:VCARD";
        List<String> got = items(card);
        assertEquals("[" + QRCodeManager.TYPE_NAME + "=Doe John , " + QRCodeManager.TYPE_ORGANIZATION + "=Acme, "
                + QRCodeManager.TYPE_TEL_CELL + "=010-1, " + QRCodeManager.TYPE_TEL_WORK + "=02-2, "
                + QRCodeManager.TYPE_TEL + "=03-3, " + QRCodeManager.TYPE_EMAIL + "=j@x.com, "
                + QRCodeManager.TYPE_URL + "=http://x.com/a]", got.toString());
    }

    @Test
    public void plainTextGivesLinksAndNumbersPlusTheWholeTextAsMemo() {
        // A bare URL yields only a URL item. Text containing tel: yields the number and then the
        // whole text as a memo, and text with neither yields just the memo.
        assertEquals("[" + QRCodeManager.TYPE_URL + "=http://m.example.com/x]", items("http://m.example.com/x").toString());
        assertEquals("[" + QRCodeManager.TYPE_TEL + "=0101234, " + QRCodeManager.TYPE_MEMO + "=call tel:0101234]",
                items("call tel:0101234").toString());
        assertEquals("[" + QRCodeManager.TYPE_MEMO + "=hello]", items("hello").toString());
    }

    @Test
    public void aCardWithOneFieldIsNotAlsoReadAsPlainText() {
        // A card with a single field gives just that field, with no extra memo holding the raw
        // text.
        assertEquals("[" + QRCodeManager.TYPE_TEL + "=0212345678]", items("MECARD:TEL:0212345678;;").toString());
        assertEquals("[" + QRCodeManager.TYPE_ORGANIZATION + "=Acme]",
                items("BEGIN:VCARD\r\nVERSION:3.0\r\nORG:Acme\r\nEND:VCARD").toString());
    }
}
