/*
 * Checks how SlideMenuDataLoader.loadFromCache parses the cached service-list XML, first with no
 * file and then with one written into the cache directory. Results are read back through the
 * loader's static getters, so they reflect the most recent load.
 */
package com.nhn.android.search.proto.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nhn.android.search.dao.main.slidemenu.member.SlideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The cached service list: services without a code are dropped, a service with a package is an
 * app (type 2), an unreadable favorite count is 0, and no cache means nothing is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuDataLoaderTest {

    @Test
    public void cachedListRules() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Starts at -1 so a callback that never runs is told apart from the flag checked below.
        final int[] loaded = {-1};
        SlideMenuDataLoader.DataCallback callback = new SlideMenuDataLoader.DataCallback() {
            @Override
            public void onLoaded(int flag) {
                loaded[0] = flag;
            }
        };
        // No file has been written yet, so loading from cache reports false.
        assertFalse(new SlideMenuDataLoader().loadFromCache(callback, dir));

        FileOutputStream out = new FileOutputStream(new File(dir, "slidemenu_services.xml"));
        // The list mixes the cases: MAIL is an ordinary web service, the second entry has no code
        // and must be dropped, WEBTOON has a package and a run url; the default code is padded
        // with spaces and the favorite count is not a number.
        out.write(("<message><result><serviceList>"
                + "<service><code>MAIL</code><name>메일</name><url>https://m.mail.example/</url></service>"
                + "<service><name>no code</name><url>https://x.example/</url></service>"
                + "<service><code>WEBTOON</code><name>웹툰</name><package>com.example.webtoon</package>"
                + "<runANDROID>webtoon://main</runANDROID></service>"
                + "</serviceList><defaultList><serviceCode> WEBTOON </serviceCode></defaultList>"
                + "<meta><maxFavoriteCount>many</maxFavoriteCount></meta></result></message>").getBytes("UTF-8"));
        out.close();

        assertTrue(new SlideMenuDataLoader().loadFromCache(callback, dir));
        assertEquals(2, loaded[0]);
        List<SlideMenuItem> items = SlideMenuDataLoader.getItems();
        // Index 1 is WEBTOON, not the codeless entry, so dropping it closes the gap and keeps file
        // order.
        assertEquals("MAIL", items.get(0).id);
        assertEquals(1, items.get(0).type);
        assertEquals("WEBTOON", items.get(1).id);
        // Type 2 marks the entry with a package; its intentUrl is taken from the runANDROID
        // element.
        assertEquals(2, items.get(1).type);
        assertEquals("webtoon://main", items.get(1).intentUrl);
        // The spaces around the default code are trimmed away.
        assertEquals(Arrays.asList("WEBTOON"), SlideMenuDataLoader.getDefaultIds());
        // A non-numeric maxFavoriteCount reads as 0 instead of failing the load, which still
        // returned true above.
        assertEquals(0, SlideMenuDataLoader.getMaxCount());
    }
}
