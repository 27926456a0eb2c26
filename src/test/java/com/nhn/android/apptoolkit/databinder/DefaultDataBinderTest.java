/*
 * Tests DefaultDataBinder filling DataDoc objects from XML and JSON streams, from files and from
 * HTTP sources. The listener's code is kept in a one-element array that holds -1 until it runs;
 * waitFor idles the main looper and sleeps until that changes or time runs out. HTTP tests go
 * either to the StubServerApplication server, whose received lines record each request with its
 * status, or to a LocalHttpServer that the test starts and tearDown stops.
 */
package com.nhn.android.apptoolkit.databinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.search.dao.main.slidemenu.member.MemberProfileDoc;
import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class DefaultDataBinderTest {

    /**
     * The NEWS menu sets visible to N and sequence to 3, while SHOP sets neither and appears again
     * in newMenuList; there is one font and no banner.
     */
    static final String SYNC_XML = "<message><result><code>200</code><menuRanking>a,b</menuRanking><timestamp>77</timestamp>"
            + "<menuList><menu><code>NEWS</code><title>News</title><visible>N</visible><sequence>3</sequence></menu>"
            + "<menu><code>SHOP</code><title>Shop</title></menu></menuList>"
            + "<newMenuList><newMenu><code>SHOP</code></newMenu></newMenuList>"
            + "<fontList><font><fontName>f1</fontName></font></fontList></result></message>";

    /**
     * Only the POST test starts this server; it stays null in the others, which tearDown allows
     * for.
     */
    LocalHttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the binder on a stream the way the callers do and waits for the listener on the UI thread. */
    static int[] openAndWait(DefaultDataBinder binder, InputStream in, DataDoc doc) throws Exception {
        final int[] code = {-1};
        DefaultDataBinder.DataBinderListener listener = new DefaultDataBinder.DataBinderListener() {
            @Override
            public void onResult(int resultCode, DefaultDataBinder b) {
                code[0] = resultCode;
            }
        };
        binder.open(in, doc, listener);
        waitFor(code);
        return code;
    }

    static void waitFor(int[] code) throws Exception {
        // Waiting stops after ten seconds; on timeout the code is still -1, and the caller's
        // assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (code[0] == -1 && System.currentTimeMillis() < end) {
            // Idling runs any listener callback posted to the main looper, and the short sleep
            // gives the binder's own work time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void xmlStreamFillsMenuSyncDocByPathAndByFieldName() throws Exception {
        MenuDao.MenuSyncResponse doc = new MenuDao.MenuSyncResponse();
        // A type of 0 is used for the XML streams here and DataDoc.JSON for JSON.
        int[] code = openAndWait(new DefaultDataBinder(0), new ByteArrayInputStream(SYNC_XML.getBytes("UTF-8")), doc);

        assertEquals(200, code[0]);
        assertEquals(200, doc.resultCode);
        assertEquals("a,b", doc.menuRanking);
        // The timestamp text "77" is bound to a long field.
        assertEquals(77L, doc.timestamp);
        assertEquals(2, doc.menuList.size());
        // PanelData is filled field by field from the child elements of the same name
        assertEquals("NEWS", doc.menuList.get(0).code);
        assertEquals("News", doc.menuList.get(0).title);
        // Visible given as N binds to false, while the SHOP menu, which has no visible element,
        // reads true.
        assertFalse(doc.menuList.get(0).visible);
        assertEquals(3, doc.menuList.get(0).sequence);
        assertTrue(doc.menuList.get(1).visible);
        // The code element of newMenu is bound to the menuCode field.
        assertEquals("SHOP", doc.newMenuList.get(0).menuCode);
        // a set given by name instead of path
        assertEquals(1, doc.fontList.size());
        // With no banner elements the list is empty, not null.
        assertTrue(doc.bannerList.isEmpty());
    }

    @Test
    public void jsonStreamFillsDocByPath() throws Exception {
        MemberProfileDoc doc = new MemberProfileDoc();
        String json = "{\"returnValue\":{\"imageUrl\":\"http://img/x.png\",\"nickName\":\"nick\"}}";
        openAndWait(new DefaultDataBinder(DataDoc.JSON), new ByteArrayInputStream(json.getBytes("UTF-8")), doc);

        assertEquals("http://img/x.png", doc.imageUrl);
        assertEquals("nick", doc.nickName);
    }

    @Test
    public void brokenSourceLeavesDefaults() throws Exception {
        MenuDao.NoticeWindow doc = new MenuDao.NoticeWindow();
        // Truncated XML binds nothing, so the document keeps its defaults "N" and "about:blank".
        openAndWait(new DefaultDataBinder(0), new ByteArrayInputStream("<message><result><code>x".getBytes("UTF-8")), doc);
        assertEquals("N", doc.expo);
        assertEquals("about:blank", doc.url);
    }

    /** A missing file binds nothing: a blocking open returns with a failure, not success. */
    @Test
    public void missingFileIsReportedAsFailure() throws Exception {
        DefaultDataBinder binder = new DefaultDataBinder(0);
        // In blocking mode the listener runs before open returns, so the code can be checked
        // without waitFor.
        binder.getDataProfile().mBlockingMode = true;
        final int[] code = {-1};
        binder.open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.xml"), new MenuDao.NoticeWindow(),
                new DefaultDataBinder.DataBinderListener() {
            @Override
            public void onResult(int resultCode, DefaultDataBinder b) {
                code[0] = resultCode;
            }
        });
        // A missing file is reported with code 400.
        assertEquals(400, code[0]);
    }

    String url(String path) {
        return server.baseUrl() + path;
    }

    /** The rest panel answer of the server stand-in, in its period: fetched and bound. */
    @Test
    public void httpSourceIsFetchedAndBound() throws Exception {
        // The period runs from one minute ago to one hour ahead, so the current time falls inside
        // it.
        StubServerApplication.server.setRestPanel(System.currentTimeMillis() - 60000, System.currentTimeMillis() + 3600000);
        MenuDao.NoticeWindow doc = new MenuDao.NoticeWindow();
        final int[] code = {-1};
        new DefaultDataBinder(0).open(StubServerApplication.server.getBaseUrl() + "/mobileapps/main/rest.xml?x=1", doc,
                new DefaultDataBinder.DataBinderListener() {
            @Override
            public void onResult(int resultCode, DefaultDataBinder binder) {
                code[0] = resultCode;
            }
        });
        waitFor(code);

        assertEquals(200, code[0]);
        // The server logs each request as its method, path and query, then an arrow and the
        // status.
        assertTrue(StubServerApplication.server.received().contains("GET /mobileapps/main/rest.xml?x=1 -> 200"));
        assertEquals("Y", doc.expo);
        // The bound URL is the server's base URL followed by /rest.
        assertEquals(StubServerApplication.server.getBaseUrl() + "/rest", doc.url);
    }

    /** A result cache file keeps the answer between the bytes given to go before and after it. */
    @Test
    public void resultCacheFileKeepsTheAnswerBetweenItsHeadAndTail() throws Exception {
        StubServerApplication.server.setRestPanel(System.currentTimeMillis() - 60000, System.currentTimeMillis() + 3600000);
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rest-cache.dat");
        DefaultDataBinder binder = new DefaultDataBinder(0);
        // The head bytes go before the saved answer and the tail bytes after it.
        binder.getDataProfile().setResultCacheFile(cache.getPath(), "<cache>".getBytes("UTF-8"), "</cache>".getBytes("UTF-8"));
        final int[] code = {-1};
        binder.open(StubServerApplication.server.getBaseUrl() + "/mobileapps/main/rest.xml", new MenuDao.NoticeWindow(),
                new DefaultDataBinder.DataBinderListener() {
            @Override
            public void onResult(int resultCode, DefaultDataBinder b) {
                code[0] = resultCode;
            }
        });
        waitFor(code);

        String kept = new String(java.nio.file.Files.readAllBytes(cache.toPath()), "UTF-8");
        // Passing kept as the message shows the file's content if the check fails.
        assertTrue(kept, kept.startsWith("<cache>") && kept.contains("</message>") && kept.endsWith("</cache>"));
    }

    @Test
    public void httpErrorIsReportedAndNothingBound() throws Exception {
        MenuDao.NoticeWindow doc = new MenuDao.NoticeWindow();
        final int[] code = {-1};
        DefaultDataBinder binder = new DefaultDataBinder(0);
        binder.open(StubServerApplication.server.getBaseUrl() + "/missing", doc, new DefaultDataBinder.DataBinderListener() {
            @Override
            public void onResult(int resultCode, DefaultDataBinder b) {
                code[0] = resultCode;
            }
        });
        waitFor(code);

        // The 404 status becomes the result code, and the document keeps its default expo value.
        assertEquals(404, code[0]);
        assertEquals("N", doc.expo);
    }

    @Test
    public void postSessionSendsFormParameters() throws Exception {
        server = LocalHttpServer.start(200, null, "<message><result><code>1</code></result></message>");
        DefaultDataBinder binder = new DefaultDataBinder(0);
        binder.setDataSource(HttpBaseSession.METHOD_POST, null);
        binder.getHttpSession().getRequestParam().add("q", "a b");
        // A numeric parameter is added next to the text one.
        binder.getHttpSession().getRequestParam().add("n", 3);
        MenuDao.NoticeWindow doc = new MenuDao.NoticeWindow();
        final int[] code = {-1};
        binder.open(url("/post"), doc, new DefaultDataBinder.DataBinderListener() {
            @Override
            public void onResult(int resultCode, DefaultDataBinder b) {
                code[0] = resultCode;
            }
        });
        waitFor(code);

        // Traced: "a b" is form-encoded as a+b and 3 as "3", joined with an ampersand in the
        // request body, not in the URL.
        assertEquals("POST /post q=a+b&n=3", server.requests().get(0).methodUriAndBody());
        // The code element of the reply binds to resultCode.
        assertEquals(1, doc.resultCode);
    }
}
