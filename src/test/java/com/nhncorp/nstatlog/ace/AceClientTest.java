package com.nhncorp.nstatlog.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Stat log requests as the app sends them (the Ace client that the app's start sets up, then
 * nClick/event calls), received by the server stand-in at the stat host the app names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class AceClientTest {

    /** The index-th stat request received, as a URI, waiting for it up to 10 s. */
    static Uri stat(final int index) throws Exception {
        final Uri[] found = { null };
        StubServerApplication.idleUntil(() -> {
            int n = 0;
            List<String> lines = StubServerApplication.server.received();
            for (String line : lines) {
                if (line.startsWith("GET http://stats.example/m?") && n++ == index) {
                    found[0] = Uri.parse(line.substring(4, line.lastIndexOf(" -> ")));
                }
            }
            return found[0] != null;
        });
        assertNotNull(StubServerApplication.server.received().toString(), found[0]);
        return found[0];
    }

    @Test
    public void eventsAreSentAsGetWithFieldsAndChainedTimes() throws Exception {
        Ace.client().nClick("EXE", "exe", "cnt", "a b");
        Uri uri = stat(0);
        assertEquals("/m", uri.getPath());
        assertEquals("EXE", uri.getQueryParameter("sn"));
        assertEquals("nclick", uri.getQueryParameter("t"));
        assertEquals("exe", uri.getQueryParameter("e_cat"));
        assertEquals("cnt", uri.getQueryParameter("e_act"));
        assertEquals("a b", uri.getQueryParameter("e_val"));
        assertEquals("2.2.0", uri.getQueryParameter("va"));

        // no label: no e_val; each request reports the time of the one before
        Ace.client().event("HOME", "menu", "open");
        Uri second = stat(1);
        assertEquals("event", second.getQueryParameter("t"));
        assertEquals(null, second.getQueryParameter("e_val"));
        assertEquals(uri.getQueryParameter("nt"), second.getQueryParameter("bt"));

        Ace.client().ecommerce("SHOP", new OrderField().withOrderId("A1").withProductId("P9").withProductName("Cup").withCount(2).withPrice(1500));
        assertEquals("[{\"oid\":\"A1\",\"pid\":\"P9\",\"name\":\"Cup\",\"cnt\":\"2\",\"price\":\"1500\"}]", stat(2).getQueryParameter("order"));
    }
}
