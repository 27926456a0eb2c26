package com.nhn.android.search.dao.kin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class KinPointListTest {

    /** The point answer's /kin row gives the user's point total. */
    @Test
    public void readsPointFromAnswer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "point.xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><kin><userId>u1</userId><point>1250</point></kin>".getBytes("UTF-8"));
        out.close();

        KinPointList list = new KinPointList();
        list.create(false);
        list.setFilterColumns();
        assertTrue(list.openFile(file.getPath()));
        assertEquals(1250, list.getPoint());
    }

    /** A page that is not the answer (a Wi-Fi login page) is not read as a success. */
    @Test
    public void pageThatIsNotTheAnswerIsAFailure() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "point.xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write("<html><body>Wi-Fi login<br></body></html>".getBytes("UTF-8"));
        out.close();

        KinPointList list = new KinPointList();
        list.create(false);
        list.setFilterColumns();
        assertFalse(list.openFile(file.getPath()));
    }
}
