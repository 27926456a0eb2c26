/*
 * Parses small XML documents with ListXmlParser.doParse2 and looks elements up by absolute path.
 * With two sibling item elements the lookup yields the first one's code; a missing path or a null
 * element gives null, and malformed input makes doParse2 return false and leaves nothing to find.
 */
package com.nhn.android.apptoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** ListXmlParser as LocationUtils.getAddressFromCoord reads the address reply. */
@RunWith(RobolectricTestRunner.class)
public class ListXmlParserTest {

    @Test
    public void absolutePathTakesFirstMatchAtEachStep() throws Exception {
        ListXmlParser parser = new ListXmlParser(null);
        String xml = "<message><result><items><item><code>Seoul</code></item><item><code>Busan</code></item></items></result></message>";
        assertTrue(parser.doParse2(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        assertEquals("Seoul", parser.getElementNodeData(parser.getElementByXPath("/message/result/items/item/code")));
        assertNull(parser.getElementByXPath("/message/error/code"));
        assertNull(parser.getElementNodeData(null));
    }

    @Test
    public void malformedXmlFailsAndFindsNothing() throws Exception {
        ListXmlParser parser = new ListXmlParser(null);
        assertFalse(parser.doParse2(new ByteArrayInputStream("<message><error>".getBytes("UTF-8"))));
        assertNull(parser.getElementByXPath("/message"));
    }
}
