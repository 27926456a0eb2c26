/*
 * Robolectric tests for the cover list loader and manager. loadDefaultCover reads a cached
 * default_cover.dat from a directory and reports through a CoverLoadCallback. CoverFetchCallback
 * handles a server reply, writes it into that same directory and then reports. CoverManager builds
 * its covers and theme from the cache directory and drops covers that are hidden or malformed.
 */
package com.nhn.android.search.lab.feature.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nhn.android.search.lab.feature.cover.gallery.DefaultCover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class CoverLoaderTest {

    /**
     * The fixture holds one theme with a single detail and three entries. The first is complete,
     * the second is hidden by key in the manager test, and the third carries "zz", which is not a
     * hex colour. Only the first is expected to survive in CoverManager.
     */
    private static final String JSON = "{\"timestamp\":1500,\"version\":\"3\","
            + "\"theme\":{\"title\":\"봄\",\"details\":[{\"key\":\"k1\",\"name\":\"벚꽃\",\"colorHex\":\"FFC0CB\","
            + "\"imageUrl\":\"https://img.example/k1.jpg\",\"author\":\"kim\",\"tags\":[{\"key\":\"t\",\"value\":\"v\"}]}]},"
            + "\"entries\":[{\"key\":\"sea_0001\",\"name\":\"t_sea_0001\",\"url\":\"https://img.example/sea.jpg\",\"copyright\":\"1E90FF\",\"previewUrl\":\"y\"},"
            + "{\"key\":\"hidden_0001\",\"name\":\"t_hidden\",\"copyright\":\"000000\"},"
            + "{\"key\":\"bad_0001\",\"name\":\"t_bad\",\"copyright\":\"zz\"}]}";

    /**
     * Each callback is recorded as a string in call order, so one toString comparison checks both
     * which callbacks fired and how often.
     */
    static class Recorder implements CoverLoadCallback {
        final List<String> events = new ArrayList<String>();
        CoverLoader.CoverResponse response;

        public void onLoaded(Context context, CoverLoader.CoverResponse response, boolean fromServer) {
            this.response = response;
            events.add("loaded:" + fromServer);
        }

        public void onEmpty() { events.add("empty"); }

        public void onFailed() { events.add("failed"); }
    }

    /**
     * Writes text as UTF-8 into default_cover.dat under cacheDir/name and returns that directory,
     * which is the form loadDefaultCover takes. With an empty name the file lands directly in the
     * cache directory, which the manager test relies on.
     */
    private static File write(String name, String text) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "default_cover.dat"));
        out.write(text.getBytes("UTF-8"));
        out.close();
        return dir;
    }

    @Test
    public void cachedListParsesIntoCoverDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Recorder r = new Recorder();
        // A readable file makes loadDefaultCover return true and report through onLoaded with
        // fromServer false, which marks the data as cached.
        assertTrue(CoverLoader.loadDefaultCover(context, r, write("a", JSON)));
        assertEquals("[loaded:false]", r.events.toString());
        CoverLoader.CoverDetail detail = r.response.theme.details.get(0);
        assertEquals("벚꽃", detail.name);
        assertEquals("FFC0CB", detail.colorHex);
        assertEquals("v", detail.tags.get(0).value);
        // The parsed response keeps all three entries, the malformed one included, so filtering
        // happens later in CoverManager.
        assertEquals(3, r.response.entries.size());

        Recorder empty = new Recorder();
        // A parsable list with no theme or entries still returns true, but it is reported through
        // onEmpty instead of onLoaded.
        assertTrue(CoverLoader.loadDefaultCover(context, empty, write("b", "{\"timestamp\":0}")));
        assertEquals("[empty]", empty.events.toString());
        // Unparsable JSON and a directory with no cached file both make loadDefaultCover return
        // false.
        assertFalse(CoverLoader.loadDefaultCover(context, empty, write("c", "{not json")));
        assertFalse(CoverLoader.loadDefaultCover(context, empty, new File(context.getCacheDir(), "none")));
    }

    @Test
    public void serverReplyIsCachedAndHandedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "server");
        dir.mkdirs();
        Recorder r = new Recorder();
        // A successful reply is handed on with fromServer true and is also written into dir. That
        // is why the cache load that follows reads back the same timestamp, 1500.
        new CoverLoader.CoverFetchCallback(r, context, dir)
                .onResponse(null, Response.success(ResponseBody.create(MediaType.parse("application/json"), JSON)));
        assertEquals("[loaded:true]", r.events.toString());
        Recorder again = new Recorder();
        assertTrue(CoverLoader.loadDefaultCover(context, again, dir));
        assertEquals(1500L, again.response.timestamp);

        Recorder failed = new Recorder();
        new CoverLoader.CoverFetchCallback(failed, context, dir)
                .onResponse(null, Response.<ResponseBody>error(500, ResponseBody.create(null, "")));
        new CoverLoader.CoverFetchCallback(failed, context, dir).onFailure(null, new Exception());
        assertEquals("[failed, failed]", failed.events.toString());
    }

    @Test
    public void managerKeepsVisibleWellFormedCovers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The cache file is written at the cache root, the place CoverManager reads it from in
        // this test.
        write("", JSON);
        CoverManager manager = CoverManager.getInstance();
        // The key is hidden before getCovers runs, and the result leaves that entry out.
        manager.hideCovers("hidden_0001");
        DefaultCover[] covers = manager.getCovers(context);
        assertEquals(1, covers.length);
        assertEquals("sea_0001", covers[0].resName);
        // dominantColor is the entry's six-digit hex colour with an opaque alpha byte added, so
        // "1E90FF" becomes 0xFF1E90FF.
        assertEquals(0xFF1E90FF, covers[0].dominantColor);
        assertTrue(covers[0].almostWhite);
        assertEquals("봄", manager.getTheme(context).title);
        assertEquals(covers[0], manager.findCover("sea_0001"));
    }
}
