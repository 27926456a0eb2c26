/*
 * Checks the click log requests that ClickLogger builds. It swaps the static requestSender for a
 * RecordingSender, which keeps each URL and the user agent instead of sending them. setUp installs
 * a new recorder before every test and tearDown sets the static field back to null, so no test
 * sees another's sender.
 */
package com.nhn.android.search.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickLoggerTest {

    /** Keeps the requests instead of sending them. */
    static class RecordingSender extends LogRequestSender {
        final List<String> urls = new ArrayList<String>();
        String agent;

        RecordingSender() {
            super(1, new ResponseListener(), "test");
        }

        @Override
        void setUserAgent(String userAgent) {
            agent = userAgent;
        }

        @Override
        void send(String url) {
            // The recorded URL is the whole request, so the assertions below read the query
            // straight from it.
            urls.add(url);
        }
    }

    private RecordingSender sender;

    private void setSender(LogRequestSender value) throws Exception {
        // requestSender is static, so f.set(null, value) writes it for every ClickLogger call in
        // the process; setAccessible lets the test write it whatever its access.
        Field f = ClickLogger.class.getDeclaredField("requestSender");
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        sender = new RecordingSender();
        setSender(sender);
    }

    @After
    public void tearDown() throws Exception {
        setSender(null);
    }

    @Test
    public void clickRequestCarriesTagDeviceAndRank() {
        assertTrue(ClickLogger.userAgent.startsWith("nApps(Android "));
        ClickLogger.sendClick("wct.home");
        String url = sender.urls.get(0);
        // The prefix fixes the parameter order; a plain click with no URL carries about:blank,
        // percent-encoded as about%3Ablank.
        assertTrue(url, url.startsWith(ClickLogger.baseUrl + "/c?SOU&act=click&a=wct.home&n=androidapp.example6&m=0&u=about%3Ablank"));
        assertTrue(url.endsWith("&EOU"));
        Uri uri = Uri.parse(url);
        assertEquals(ClickLogger.deviceId, uri.getQueryParameter("di"));
        // A plain click has no r parameter; only sendClickWithRank adds the rank, as checked
        // below.
        assertNull(uri.getQueryParameter("r"));
        assertEquals(ClickLogger.userAgent, sender.agent);

        ClickLogger.sendClickWithRank("sch.list", "http://m.example.com/a?b=c", 3, "area");
        uri = Uri.parse(sender.urls.get(1));
        // getQueryParameter decodes, so getting the URL back with its own ? and = intact shows it
        // was encoded in the request.
        assertEquals("http://m.example.com/a?b=c", uri.getQueryParameter("u"));
        assertEquals("3", uri.getQueryParameter("r"));
        assertEquals("area", uri.getQueryParameter("c"));

        // an empty tag sends nothing
        ClickLogger.sendClick("");
        // Still two URLs: the empty tag added no third.
        assertEquals(2, sender.urls.size());
    }
}
