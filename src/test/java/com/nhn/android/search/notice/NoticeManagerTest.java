/*
 * Checks that a fresh NoticeManager parses a notice document written to the app cache directory,
 * fires the registered configuration callback, and exposes the parsed notice, lab and banner
 * fields. Marking the notice read clears the new flag and stores the read notice id in
 * preferences, where a newly initialized instance still finds it. The callback is registered
 * before init and loadCache. The main looper is pumped while polling because getNotice can still
 * be null right after loadCache returns.
 */
package com.nhn.android.search.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {

    /**
     * One notice with timestamp 1500, id N42, a notice URL and a single banner, plus a lab block
     * with hasNew true, revision 3 and one configuration C1; the assertions below read each of
     * these back.
     */
    private static final String NOTICE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><message><result>"
            + "<notice><timestamp>1500</timestamp><recentNoticeId>N42</recentNoticeId><url>https://m.example/n</url>"
            + "<bannerList><banner><imageUrl>https://img.example/b.png</imageUrl><url>https://m.example/b</url></banner></bannerList></notice>"
            + "<lab><hasNew>true</hasNew><revision>3</revision>"
            + "<configurationList><configuration><code>C1</code><key>k</key><value>v</value></configuration></configurationList></lab>"
            + "</result></message>";

    /** The cached notice document is parsed at start; the notice is new until read, and the read id is kept. */
    @Test
    public void loadsCachedNoticeAndKeepsReadState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "notice-cache.dat"));
        out.write(NOTICE.getBytes("UTF-8"));
        out.close();

        // Drops any singleton an earlier case left behind, so getInstance builds a manager with no
        // parsed notice.
        NoticeManager.reset();
        NoticeManager manager = NoticeManager.getInstance();
        // A one-element array lets the anonymous callback set a flag this method reads later,
        // since captured locals must be effectively final.
        final boolean[] completed = {false};
        manager.updateConfiguration(new NoticeManager.CompleteConfiguration() {
            @Override
            public void onComplete() {
                completed[0] = true;
            }
        });
        manager.init(context, null);
        manager.loadCache();
        // Polls up to 200 times at 10 ms (about 2 s), idling the main looper each round so posted
        // work runs, and stops once getNotice is non-null.
        for (int i = 0; i < 200 && manager.getNotice() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        NoticeDoc doc = manager.getNotice();
        assertTrue(completed[0]);
        assertEquals(1500L, doc.timestamp);
        // hasNew is read from the lab block of the document, not from the notice block.
        assertTrue(doc.hasNew);
        assertEquals(3, doc.revision);
        assertEquals("C1", doc.configurations.get(0).code);
        assertEquals("https://m.example/n", manager.getNoticeUrl());
        assertEquals("https://m.example/b", manager.getBannerUrl());
        assertEquals("https://img.example/b.png", manager.getBannerImageUrl());
        // The notice counts as new until markNoticeRead is called.
        assertTrue(manager.hasNewNotice());

        manager.markNoticeRead();
        assertFalse(manager.hasNewNotice());
        // After a reset and init of a fresh instance, noticeId still reads N42, so the read id is
        // kept in preferences rather than in the manager object.
        NoticeManager.reset();
        NoticeManager.getInstance().init(context, null);
        assertEquals("N42", NoticeManager.getPreference(context, "noticeId", ""));
        // Reset again so the singleton does not carry into later cases.
        NoticeManager.reset();
    }
}
