/*
 * Exercises SpecialLogoLoader directly under Robolectric. One test writes a cached logo, replays
 * it with loadCachedLogo, and then counts what deleteCache removes to learn whether the replay
 * kept or deleted the file. The other feeds a network response through LogoRequest and checks the
 * bytes that reach the listener.
 */
package com.nhn.android.search.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.nhn.android.search.dao.main.LogoConnector.LogoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The special logo: the logo cached on the last run is replayed while it is in its time window and
 * dropped once it is not; the image request hands out its own copy of the downloaded bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialLogoLoaderTest {

    @Test
    public void cachedLogoIsKeptInItsWindowAndDroppedAfter() {
        SpecialLogoLoader loader = new SpecialLogoLoader(RuntimeEnvironment.getApplication());
        File dir = loader.getCacheDir("/main/speciallogo/");

        // The window ends far in the future, so the current time falls inside it and
        // loadCachedLogo keeps the file.
        assertTrue(loader.writeCache(dir, "specialLogo", logo("2000-01-01 01:00", "2099-01-01 01:00")));
        loader.loadCachedLogo();
        // deleteCache returns how many files it removed; 1 here proves the file survived the
        // replay.
        assertEquals(1, loader.deleteCache(dir, "specialLogo"));

        // This window ended long ago, so loadCachedLogo removes the file itself and deleteCache
        // afterwards finds nothing and returns 0.
        assertTrue(loader.writeCache(dir, "specialLogo", logo("2000-01-01 01:00", "2001-01-01 01:00")));
        loader.loadCachedLogo();
        assertEquals(0, loader.deleteCache(dir, "specialLogo"));
    }

    @Test
    public void logoRequestDeliversCopyOfBody() {
        // A one-slot array lets the anonymous listener hand the delivered bytes back to the test.
        final byte[][] delivered = new byte[1][];
        SpecialLogoLoader.LogoRequest request = new SpecialLogoLoader.LogoRequest("http://img.example/logo.png",
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] bytes) {
                        delivered[0] = bytes;
                    }
                }, null);
        byte[] body = {1, 2, 3};
        // parseNetworkResponse runs as Volley would after the download; deliverResponse then hands
        // its result to the listener.
        Response<byte[]> response = request.parseNetworkResponse(new NetworkResponse(body));
        request.deliverResponse(response.result);
        assertArrayEquals(body, delivered[0]);
        // Equal content but not the same array: the request must pass on a copy, not the
        // response's own buffer.
        assertNotSame(body, delivered[0]);
    }

    /**
     * Only the window and the image url are set; the start and end strings use the same
     * year-month-day hour:minute form in both tests.
     */
    private static LogoItem logo(String start, String end) {
        LogoItem logo = new LogoItem();
        logo.startTime = start;
        logo.endTime = end;
        logo.img = "http://img.example/logo.png";
        return logo;
    }
}
