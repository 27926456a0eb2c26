/*
 * Feeds KinPointList canned point answers, from a cache file or from an HTTP message, and checks
 * what it reports. Each test creates the list and sets its filter columns before opening or
 * delivering data. A well-formed kin XML gives its point total. An HTML page in its place fails,
 * both when read from a file and when handed to onResult with status 200.
 */
package com.nhn.android.search.dao.kin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.network.HttpContent;
import com.nhn.android.network.HttpMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class KinPointListTest {

    /** The point answer's /kin row gives the user's point total. */
    @Test
    public void readsPointFromAnswer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "point.xml");
        FileOutputStream out = new FileOutputStream(file);
        // Minimal answer: a kin root with userId and point rows.
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><kin><userId>u1</userId><point>1250</point></kin>".getBytes("UTF-8"));
        out.close();

        KinPointList list = new KinPointList();
        list.create(false);
        list.setFilterColumns();
        // openFile returns true for a parsed answer, after which getPoint gives 1250 from the
        // point row.
        assertTrue(list.openFile(file.getPath()));
        assertEquals(1250, list.getPoint());
    }

    /** A page that is not the answer (a Wi-Fi login page) is not read as a success. */
    @Test
    public void pageThatIsNotTheAnswerIsAFailure() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "point.xml");
        FileOutputStream out = new FileOutputStream(file);
        // HTML without a kin root, as a Wi-Fi login page would serve.
        out.write("<html><body>Wi-Fi login<br></body></html>".getBytes("UTF-8"));
        out.close();

        KinPointList list = new KinPointList();
        list.create(false);
        list.setFilterColumns();
        // openFile returns false for such a page.
        assertFalse(list.openFile(file.getPath()));
    }

    /** Such a page answered with status 200 is reported to the handler as a failure, not as 200. */
    @Test
    public void pageThatIsNotTheAnswerIsReportedAsAFailure() throws Exception {
        HttpMessage answer = new HttpMessage("http://kin/getPoint.xml");
        // Sets the private mContent field by reflection so that the message carries this body
        // without a network call.
        Field content = HttpMessage.class.getDeclaredField("mContent");
        content.setAccessible(true);
        content.set(answer, new HttpContent("<html><body>Wi-Fi login<br></body></html>".getBytes("UTF-8"), "text/html"));
        // One-slot array so that the handler can record the code it receives.
        final int[] code = {0};
        KinPointList list = new KinPointList();
        list.create(false);
        list.setFilterColumns();
        list.setEventHandler(new ListConnectionHandler() {
            public void onResult(int errCode, ListConnection conn) {
                code[0] = errCode;
            }

            public void onProgress(int progress, Object param) {
            }
        });
        // Status 200 alone does not decide success: the body is checked, and the handler gets
        // RESULT_FAIURE.
        list.onResult(200, answer);
        assertEquals(ListConnectionHandler.RESULT_FAIURE, code[0]);
    }
}
