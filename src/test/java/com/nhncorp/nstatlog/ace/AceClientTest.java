package com.nhncorp.nstatlog.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.nhn.android.testing.LocalHttpServer;
import com.nhncorp.nstatlog.StatLogClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** Stat log requests as the app sends them (Ace.init with a factory client, then nClick/event calls). */
@RunWith(RobolectricTestRunner.class)
public class AceClientTest {

    LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalHttpServer.start(200, null, "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreSentAsGetWithFieldsAndChainedTimes() throws Exception {
        StatLogClientFactory factory = new StatLogClientFactory(RuntimeEnvironment.getApplication(), "svc");
        AceClient client = factory.createAceClient("127.0.0.1:" + server.port(), false);

        client.nClick("EXE", "exe", "cnt", "a b");
        LocalHttpServer.Request first = server.awaitRequest(0, 5, TimeUnit.SECONDS);
        Uri uri = Uri.parse("http://h" + first.uri);
        assertEquals("/m", uri.getPath());
        assertEquals("EXE", uri.getQueryParameter("sn"));
        assertEquals("nclick", uri.getQueryParameter("t"));
        assertEquals("exe", uri.getQueryParameter("e_cat"));
        assertEquals("cnt", uri.getQueryParameter("e_act"));
        assertEquals("a b", uri.getQueryParameter("e_val"));
        assertEquals("2.2.0", uri.getQueryParameter("va"));
        assertTrue(first.userAgent, first.userAgent.startsWith("aceApps ("));

        // no label: no e_val; each request reports the time of the one before
        client.event("HOME", "menu", "open");
        Uri second = Uri.parse("http://h" + server.awaitRequest(1, 5, TimeUnit.SECONDS).uri);
        assertEquals("event", second.getQueryParameter("t"));
        assertEquals(null, second.getQueryParameter("e_val"));
        assertEquals(uri.getQueryParameter("nt"), second.getQueryParameter("bt"));

        client.ecommerce("SHOP", new OrderField().withOrderId("A1").withProductId("P9").withProductName("Cup").withCount(2).withPrice(1500));
        Uri third = Uri.parse("http://h" + server.awaitRequest(2, 5, TimeUnit.SECONDS).uri);
        assertEquals("[{\"oid\":\"A1\",\"pid\":\"P9\",\"name\":\"Cup\",\"cnt\":\"2\",\"price\":\"1500\"}]", third.getQueryParameter("order"));
    }
}
