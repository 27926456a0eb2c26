package com.nhncorp.nstatlog.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.nhncorp.nstatlog.StatLogClientFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Stat log requests as the app sends them (Ace.init with a factory client, then nClick/event calls). */
@RunWith(RobolectricTestRunner.class)
public class AceClientTest {

    HttpServer server;
    final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    received.add(new String[] {exchange.getRequestURI().toString(), exchange.getRequestHeaders().getFirst("User-Agent")});
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void eventsAreSentAsGetWithFieldsAndChainedTimes() throws Exception {
        StatLogClientFactory factory = new StatLogClientFactory(RuntimeEnvironment.getApplication(), "svc");
        AceClient client = factory.createAceClient("127.0.0.1:" + server.getAddress().getPort(), false);

        client.nClick("EXE", "exe", "cnt", "a b");
        String[] first = received.poll(5, TimeUnit.SECONDS);
        Uri uri = Uri.parse("http://h" + first[0]);
        assertEquals("/m", uri.getPath());
        assertEquals("EXE", uri.getQueryParameter("sn"));
        assertEquals("nclick", uri.getQueryParameter("t"));
        assertEquals("exe", uri.getQueryParameter("e_cat"));
        assertEquals("cnt", uri.getQueryParameter("e_act"));
        assertEquals("a b", uri.getQueryParameter("e_val"));
        assertEquals("2.2.0", uri.getQueryParameter("va"));
        assertTrue(first[1], first[1].startsWith("aceApps ("));

        // no label: no e_val; each request reports the time of the one before
        client.event("HOME", "menu", "open");
        Uri second = Uri.parse("http://h" + received.poll(5, TimeUnit.SECONDS)[0]);
        assertEquals("event", second.getQueryParameter("t"));
        assertEquals(null, second.getQueryParameter("e_val"));
        assertEquals(uri.getQueryParameter("nt"), second.getQueryParameter("bt"));

        client.ecommerce("SHOP", new OrderField().withOrderId("A1").withProductId("P9").withProductName("Cup").withCount(2).withPrice(1500));
        Uri third = Uri.parse("http://h" + received.poll(5, TimeUnit.SECONDS)[0]);
        assertEquals("[{\"oid\":\"A1\",\"pid\":\"P9\",\"name\":\"Cup\",\"cnt\":\"2\",\"price\":\"1500\"}]", third.getQueryParameter("order"));
    }
}
