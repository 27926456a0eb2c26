package com.nhn.android.search.ui.recognition.searchbyimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search by image upload as the screen sends the chosen area (SbiImageUploader.saveAndUpload,
 * answered on the screen's handler) against the server stand-in: the known image nearest in
 * colour names the search page, the keyword kept in the history and the picture's copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class SBIServerTest {

    /** Sends a picture of that colour (none: an empty file); returns what the screen's handler got. */
    static Message send(int color) throws Exception {
        Bitmap picture = null;
        if (color != 0) {
            picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
        }
        final Message[] got = { null };
        new SbiImageUploader().saveAndUpload(picture, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        });
        for (long end = System.currentTimeMillis() + 10000; got[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got[0];
    }

    @Test
    public void pictureIsAnsweredWithTheSearchOfTheNearestKnownImage() throws Exception {
        String base = StubServerApplication.server.getBaseUrl();
        StubServerApplication.server.addSbiImage("tomato", 0xE53935);
        StubServerApplication.server.addSbiImage("basil", 0x43A047);

        SBISearchResult red = (SBISearchResult) send(0xFFD03020).obj;
        assertEquals(base + "/search?sm=sbi&query=tomato", red.url);
        assertEquals("tomato", red.keyword[0]);
        assertEquals(base + "/sbi/" + red.id + ".jpg", red.imageUrl);
        SBISearchResult green = (SBISearchResult) send(0xFF308040).obj;
        assertEquals(base + "/search?sm=sbi&query=basil", green.url);

        // no picture (the mistake, an empty file): the failure message (the screen tells it)
        assertEquals(7043644, send(0).what);
    }
}
