package com.nhn.android.search.lab.feature.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.lab.feature.cover.gallery.DefaultCover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lab's cover screen against the server stand-in: it offers the server's covers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class CoverServerTest {

    @Test
    public void coverScreenOffersTheServersCovers() throws Exception {
        StubServerApplication.server.addCover("spring", "Spring", 0x8BC34A);
        StubServerApplication.server.addCover("sea", "Sea", 0x2196F3);
        Robolectric.buildActivity(NaverLabCoverEditActivity.class).setup();
        StubServerApplication.idleUntil(() -> CoverManager.getInstance().getCovers(RuntimeEnvironment.getApplication()).length == 2);
        assertTrue(StubServerApplication.server.received().toString().contains("GET /mobileapps/main/cover.json?version=1&digest=on5I&"));

        DefaultCover[] covers = CoverManager.getInstance().getCovers(RuntimeEnvironment.getApplication());
        assertEquals(2, covers.length);
        assertEquals("spring", covers[0].resName);
        assertEquals(StubServerApplication.server.getBaseUrl() + "/image/2196F3_90x160.png", covers[1].thumbUrl);
        assertEquals("on5I", CoverManager.getInstance().getTheme(RuntimeEnvironment.getApplication()).title);
    }
}
