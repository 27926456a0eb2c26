/*
 * Checks how HttpJsonDataConnector feeds JSON through JSONListParser. RowConnector sets the root
 * path, the request URL and a ResponseBase node filter, and records each row passed to updateRow.
 * The parse tests call parseJSONData without a network; the fetch tests start a LocalHttpServer,
 * open the connector with a listener, and wait on a latch or semaphore for onResult before they
 * check the rows and the query the server received.
 */
package com.nhn.android.apptoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.search.dao.bookmark.filter.ResponseBase;
import com.nhn.android.testing.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** JSONListParser as HttpJsonDataConnector (the bookmark and push connectors' base) drives it. */
@RunWith(RobolectricTestRunner.class)
public class JSONListParserTest {

    /**
     * The code field sits outside /result/list, and of the two list items only the first has a
     * tags array.
     */
    static final String JSON = "{\"code\":\"0\",\"result\":{\"total\":2,\"list\":["
            + "{\"id\":\"1\",\"title\":\"a\",\"tags\":[\"x\",\"y\"]},{\"id\":\"2\",\"title\":\"b\"}]}}";

    /** Collects the rows the connector hands to updateRow, like the dao connectors that store them. */
    static class RowConnector extends HttpJsonDataConnector {
        /**
         * Rows are kept in the order the connector passes them.
         */
        final List<DbRow> rows = new ArrayList<DbRow>();

        RowConnector(String url) {
            // The root path and URL are inherited fields, so the constructor sets them directly.
            mRootJPath = "/result/list";
            mRequestURL = url;
            setNodeFilter(new ResponseBase());
        }

        @Override
        protected boolean updateRow(DbRow row, DbRow column) {
            rows.add(row);
            return true;
        }
    }

    @Test
    public void rootPathItemsBecomeRowsAndFilteredNodesAreFoundAnywhere() {
        // With a null URL the connector is used only to parse the string it is given.
        RowConnector connector = new RowConnector(null);
        connector.parseJSONData(JSON);

        // The filter picks up code even though it lies outside the root path.
        assertEquals("0", ((ResponseBase) connector.mNodeFilter).code);
        assertEquals(2, connector.rows.size());
        assertEquals("a", connector.rows.get(0).getValue("title"));
        // A nested array is kept as its JSON text.
        assertEquals("[\"x\",\"y\"]", connector.rows.get(0).getValue("tags"));
        assertEquals("2", connector.rows.get(1).getValue("id"));
        // A key that the item lacks gives null.
        assertNull(connector.rows.get(1).getValue("tags"));
    }

    @Test
    public void singleObjectAtRootPathIsOneItemAndBadJsonNone() {
        RowConnector connector = new RowConnector(null);
        // When the root path points at an object rather than an array, that object becomes the
        // single row.
        connector.mRootJPath = "/result";
        connector.parseJSONData("{\"result\":{\"id\":\"7\"}}");
        assertEquals(1, connector.rows.size());
        assertEquals("7", connector.rows.get(0).getValue("id"));

        JSONListParser parser = new JSONListParser(connector);
        // Unparsable input makes doParse return -1.
        assertEquals(-1, parser.doParse("{not json"));
    }

    @Test
    public void fetchedReplyIsParsedAndGetParamsGoToTheQuery() throws Exception {
        LocalHttpServer server = LocalHttpServer.start(200, null, JSON);
        // Requests to /fail get status 500 with the same body; every other path gets 200.
        server.replyTo("/fail", 500, JSON);
        try {
            String base = server.baseUrl();
            // A one-element array lets the anonymous listener write the code that the test reads.
            final int[] result = {0};
            final CountDownLatch done = new CountDownLatch(1);
            JSONDataConnectorListener listener = new JSONDataConnectorListener() {
                @Override
                public void onResult(int retCode, HttpJsonDataConnector connector) {
                    result[0] = retCode;
                    done.countDown();
                }
            };
            RowConnector connector = new RowConnector(base + "/list?v=1");
            HttpRequestParam param = new HttpRequestParam();
            param.add("q", "a&b");
            connector.open(listener, param);
            // The wait is bounded; if it times out, result stays 0 and the next assertion fails.
            done.await(5, TimeUnit.SECONDS);
            assertEquals(JSONDataConnectorListener.RESULT_SUCCESS, result[0]);
            // Traced: the URL's own query v=1 comes first, then q is appended after an ampersand,
            // with the ampersand inside its value encoded, giving v=1&q=a%26b.
            assertEquals("v=1&q=a%26b", server.requests().get(0).uri.getRawQuery());
            assertEquals(2, connector.rows.size());

            final CountDownLatch failed = new CountDownLatch(1);
            RowConnector failing = new RowConnector(base + "/fail");
            failing.open(new JSONDataConnectorListener() {
                @Override
                public void onResult(int retCode, HttpJsonDataConnector connector) {
                    result[0] = retCode;
                    failed.countDown();
                }
            });
            failed.await(5, TimeUnit.SECONDS);
            // A 500 reply counts as failure and produces no rows, even though its body is valid
            // JSON.
            assertEquals(JSONDataConnectorListener.RESULT_FAIURE, result[0]);
            assertEquals(0, failing.rows.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSecondOpenOfTheSameConnectorSendsItsGetParamsOnce() throws Exception {
        LocalHttpServer server = LocalHttpServer.start(200, null, JSON);
        try {
            // A semaphore lets the one listener signal both opens.
            final java.util.concurrent.Semaphore done = new java.util.concurrent.Semaphore(0);
            JSONDataConnectorListener listener = new JSONDataConnectorListener() {
                @Override
                public void onResult(int retCode, HttpJsonDataConnector connector) {
                    done.release();
                }
            };
            RowConnector connector = new RowConnector(server.baseUrl() + "/list");
            HttpRequestParam param = new HttpRequestParam();
            param.add("q", "a");
            connector.open(listener, param);
            done.tryAcquire(5, TimeUnit.SECONDS);
            param = new HttpRequestParam();
            param.add("q", "b");
            connector.open(listener, param);
            done.tryAcquire(5, TimeUnit.SECONDS);
            // The second open with fresh parameters sends only q=b, so the first open's parameters
            // are not carried into the second request.
            assertEquals("q=a", server.requests().get(0).uri.getRawQuery());
            assertEquals("q=b", server.requests().get(1).uri.getRawQuery());
        } finally {
            server.stop();
        }
    }
}
