package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The notice fetch against the local server stand-in, whose address config.xml gives as the
 * "notice" key; the manager's own server-domain init takes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class NaverNoticeServerTest {

    @Test
    public void noticeFetchShowsTheNewNotice() throws Exception {
        StubServerApplication.server.addNotice("31", "1", "New service", "Read me", null);
        NaverNoticeManager manager = NaverNoticeManager.getInstance();
        manager.init(ServerConfig.noticeUrl, "naver4", "ua", "client://NaverSearch", false);
        assertTrue(manager.requestNaverNotice(RuntimeEnvironment.getApplication()));
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("New service", shadowOf(dialog).getTitle().toString());
        assertEquals("Read me", shadowOf(dialog).getMessage().toString());
    }
}
