/*
 * Robolectric tests that run the cover edit activity under StubServerApplication, whose local HTTP
 * server lists covers and serves images. Cover state is held in the CoverManager singleton, and
 * saved covers are read back through CoverManager2. Each test seeds or picks covers and then waits
 * with idleUntil, because fetching, saving and list layout finish asynchronously. Picked covers
 * reach the activity as a JSON array in the extra_result extra of an activity result with request
 * code 2, the same extra the gallery returns.
 */
package com.nhn.android.search.lab.feature.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.android.search.lab.feature.cover.gallery.DefaultCover;
import com.nhn.android.search.lab.feature.cover.gallery.LocalCover;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

/** The lab's cover screen against the server stand-in: it offers the server's covers, saves the covers picked, and fetches an image opened from a page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class CoverServerTest {

    @Test
    public void coverScreenOffersTheServersCovers() throws Exception {
        // Each addCover registers a key, a title and a colour with the server. Covers come back in
        // the order they were added, as covers[0] being spring shows.
        StubServerApplication.server.addCover("spring", "Spring", 0x8BC34A);
        StubServerApplication.server.addCover("sea", "Sea", 0x2196F3);
        Robolectric.buildActivity(NaverLabCoverEditActivity.class).setup();
        // Building the edit activity starts the fetch, and the cover list fills asynchronously, so
        // the test polls until both covers are present before asserting anything.
        StubServerApplication.idleUntil(() -> CoverManager.getInstance().getCovers(RuntimeEnvironment.getApplication()).length == 2);
        // received() is the server's log of requests. This check pins the path and the version and
        // digest query parameters that the client sends.
        assertTrue(StubServerApplication.server.received().toString().contains("GET /mobileapps/main/cover.json?version=1&digest=on5I&"));

        DefaultCover[] covers = CoverManager.getInstance().getCovers(RuntimeEnvironment.getApplication());
        assertEquals(2, covers.length);
        assertEquals("spring", covers[0].resName);
        // Thumbnail URLs point at the server's /image/ route, named by the cover's colour as six
        // hex digits and a 90x160 size. For example, 0x2196F3 becomes 2196F3_90x160.png.
        assertEquals(StubServerApplication.server.getBaseUrl() + "/image/2196F3_90x160.png", covers[1].thumbUrl);
        // The theme title expected here is the same value the client sent as the digest parameter
        // above.
        assertEquals("on5I", CoverManager.getInstance().getTheme(RuntimeEnvironment.getApplication()).title);
    }

    /** A picked photo that can't be decoded is left out of the save, and the others are saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingWithAnUnreadablePhotoFinishes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NaverLabCoverEditActivity edit = Robolectric.buildActivity(NaverLabCoverEditActivity.class).setup().get();
        File photo = new File(edit.getCacheDir(), "broken.jpg");
        // Opening and closing the stream leaves an empty file. It exists, but with NATIVE graphics
        // mode, which makes decoding real, it can't be decoded as an image.
        new FileOutputStream(photo).close();
        savesOnlyTheServersFirstCoverWith(edit, new LocalCover(photo.getPath(), "ga").toJson(edit, 0));
    }

    /** A server cover whose image can't be fetched at saving is left out, and the others are saved. */
    @Test
    public void savingWithAnUnreachableServerCoverFinishes() throws Exception {
        NaverLabCoverEditActivity edit = Robolectric.buildActivity(NaverLabCoverEditActivity.class).setup().get();
        // Nothing listens on port 1 on loopback, so fetching this cover's image fails when the
        // screen saves.
        savesOnlyTheServersFirstCoverWith(edit, new DefaultCover("gone", "t_gone", "http://127.0.0.1:1/gone.png", null, null, null, 0, false).toJson(edit, 0));
    }

    /** Picks the failing cover and the server's first one, and saves: the screen closes with the first one alone saved. */
    private static void savesOnlyTheServersFirstCoverWith(NaverLabCoverEditActivity edit, org.json.JSONObject failing) throws Exception {
        // The failing cover comes first and the server's first cover second. The index passed to
        // toJson follows each cover's place in the array.
        JSONArray picked = new JSONArray().put(failing).put(CoverManager.getInstance().getCovers(edit)[0].toJson(edit, 1));
        // Delivers the picks as if the gallery screen had returned them with RESULT_OK.
        shadowOf(edit).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("extra_result", picked.toString()));
        // section_ok starts the save, which completes asynchronously, so the test waits for the
        // activity to finish instead of checking at once.
        edit.findViewById(R.id.section_ok).performClick();
        StubServerApplication.idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Of the two covers picked, only the server cover is stored. The count of 1 shows that the
        // failing cover neither was kept nor stopped the save.
        assertEquals(1, CoverManager2.getCoverCount(edit));
    }

    /** Removing the selected cover at the list's visible end selects the next one, scrolled out of view. */
    @Test
    public void removingTheSelectedCoverAtTheVisibleEndSelectsTheNext() throws Exception {
        NaverLabCoverEditActivity edit = Robolectric.buildActivity(NaverLabCoverEditActivity.class).setup().get();
        JSONArray picked = new JSONArray();
        // Eight covers backed by local drawables need no network, and there are enough of them to
        // run past the list's visible end.
        for (int i = 0; i < 8; i++) {
            picked.put(new DefaultCover("c" + i, "t" + i, null, null, R.drawable.white_1205, R.drawable.t_white_1205, 0, false).toJson(edit, i));
        }
        shadowOf(edit).callOnActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("extra_result", picked.toString()));
        RecyclerView list = edit.findViewById(R.id.photo_recyclerview);
        // Waits until layout has attached rows and row 1 is shown selected, the state the screen
        // reaches once the picks are shown.
        StubServerApplication.idleUntil(() -> list.getChildCount() > 1 && list.getChildAt(1).isSelected());
        // The last visible position is the row at the list's edge. Removing it leaves the next
        // cover, which is not laid out yet, as the one to select.
        int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        View row = list.findViewHolderForAdapterPosition(last).itemView;
        row.performClick();
        // Tapping the row selects it first, and cover_item_action then removes the selected cover.
        row.findViewById(R.id.cover_item_action).performClick();
        // photo_count drops by one at once, from 8 to 7.
        assertEquals(String.valueOf(picked.length() - 1), ((TextView) edit.findViewById(R.id.photo_count)).getText().toString());
        // The row that moves into the same position may not be bound yet, so the test waits until
        // the list has brought it into view.
        StubServerApplication.idleUntil(() -> list.findViewHolderForAdapterPosition(last) != null);
        assertTrue(list.findViewHolderForAdapterPosition(last).itemView.isSelected());
    }

    /** An image opened from a web page is fetched with that page's cookies, saved and listed as a cover, and the screen is free again. */
    @Test
    public void aNetworkImageIsFetchedWithItsPagesCookies() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] png;
        // Fetches real PNG bytes from the app server's image route, so the image served below
        // decodes.
        try (InputStream in = new URL(StubServerApplication.server.getBaseUrl() + "/image/2196F3_16x16.png").openStream()) {
            png = in.readAllBytes();
        }
        String[] cookie = new String[1];
        // A second local server on a free port serves those bytes and records the Cookie header of
        // the image request.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            // String.valueOf turns a missing header into "null", so the cookie check below fails
            // cleanly instead of throwing.
            cookie[0] = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            // The cookie is set for the page URL and not for the image's host. The assertion below
            // shows that the fetch sends the page's cookies.
            com.nhn.webkit.CookieManager.getInstance().setCookie("http://blog.example/post", "NID=page");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaverLabCoverEditActivity.class)
                    .putExtra("extra_network_image", "http://127.0.0.1:" + images.getAddress().getPort() + "/photo.png")
                    .putExtra("extra_network_image_page_url", "http://blog.example/post");
            NaverLabCoverEditActivity edit = Robolectric.buildActivity(NaverLabCoverEditActivity.class, intent).setup().get();
            View progress = edit.findViewById(R.id.progress_layer);
            // progress_layer goes GONE once the fetch has finished, so its visibility marks the
            // end of the download.
            StubServerApplication.idleUntil(() -> progress.getVisibility() == View.GONE);
            assertEquals("NID=page", cookie[0]);
            assertEquals(View.GONE, progress.getVisibility());
            // The saved file, named with a DCOVER_ prefix, is looked for in the download
            // directory. That directory is used because external storage was reported as mounted
            // at the top.
            assertTrue(new File(DownloadWebListener.getDownloadDirectory()).list()[0].startsWith("DCOVER_"));
            assertEquals("1", ((TextView) edit.findViewById(R.id.photo_count)).getText().toString());
        } finally {
            // Stops the image server even when an assertion fails, which frees its port.
            images.stop(0);
        }
    }
}
