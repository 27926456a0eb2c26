/*
 * Checks that the notice manager, set up with server type 0, fetches the notice list through
 * StubServerApplication's server and shows the queued notice as an alert dialog with its title and
 * text.
 */
package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The notice fetch as the start sets it up (server type 0: the notice host the code names), which
 * reaches the server stand-in as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class NaverNoticeServerTest {

    @Test
    public void noticeFetchShowsTheNewNotice() throws Exception {
        // The notice is queued before the request, so the server already holds it when the GET
        // arrives.
        StubServerApplication.server.addNotice("31", "1", "New service", "Read me", null);
        NaverNoticeManager manager = NaverNoticeManager.getInstance();
        manager.init(0, "naver4", "ua", "client://NaverSearch");
        assertTrue(manager.requestNaverNotice(RuntimeEnvironment.getApplication()));
        // The answer reaches the main thread later, so this polls the main looper every 10 ms for
        // up to 10 s; with no dialog by then, assertNotNull fails.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("New service", shadowOf(dialog).getTitle().toString());
        assertEquals("Read me", shadowOf(dialog).getMessage().toString());
        // The recorded request line carries the full URL with its os and app query, as a proxied
        // HTTP GET does.
        assertTrue(StubServerApplication.server.received().toString().contains("GET http://api.appnotice.example/notice/list.nhn?os=android&app=naver4"));
    }
}
