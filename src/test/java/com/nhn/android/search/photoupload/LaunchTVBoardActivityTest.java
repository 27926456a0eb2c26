package com.nhn.android.search.photoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * The photo upload screen the web page's photo plug-in opens with the picked or taken photo; the
 * upload host (the page's serverId) is answered by the server stand-in, which keeps the photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class LaunchTVBoardActivityTest {

    @Before
    public void setUp() throws Exception {
        // uploads are for signed-in users
        StubServerApplication.signIn("user1");
    }

    private static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** As PhotoUploadPlugin sends it back from the gallery (request 1001). */
    private static Intent albumIntent(String pageUri, File file) {
        return new Intent(RuntimeEnvironment.getApplication(), LaunchTVBoardActivity.class)
                .putExtra("photo_mode", "mode_album").putExtra("uri", pageUri).putExtra("photo_name", file.getPath());
    }

    private void waitUntilFinished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The "default" service uploads the photo as it is and hands the photo URL back to the page. */
    @Test
    public void defaultServiceUploadsAtOnceAndReturnsTheScript() throws Exception {
        File file = photo();
        Activity activity = Robolectric.buildActivity(LaunchTVBoardActivity.class,
                albumIntent("nsearch://photo?service=default&serverId=cafe&sessionKey=k1", file)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.photoCaptureControl).getVisibility());
        waitUntilFinished(activity);

        String requests = StubServerApplication.server.received().toString();
        assertTrue(requests, requests.contains("POST http://cafe.photo-host.example/simpleUpload.nhn?sessionKey=k1&index=0&autorotate=true&"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String script = shadowOf(activity).getResultIntent().getStringExtra("EXTRA_RESULT_URL");
        String url = StubServerApplication.server.getBaseUrl() + "/photo/k1/1.jpg";
        assertTrue(script, script.startsWith("javascript:window.__defineGetter__('photoUrl',function(){return '" + url + "';});"));
        // the server keeps the photo as sent: the page can show it
        Bitmap kept = BitmapFactory.decodeStream(new URL(url).openStream());
        assertEquals(640, kept.getWidth());
    }

    /** Other services show the photo to crop; a tap crops it to the page's size and uploads the crop. */
    @Test
    public void croppedPhotoIsUploadedOnTap() throws Exception {
        File file = photo();
        LaunchTVBoardActivity activity = Robolectric.buildActivity(LaunchTVBoardActivity.class,
                albumIntent("nsearch://photo?service=blog&serverId=blog&sessionKey=k2&width=320&height=240&autorotate=false", file))
                .setup().get();
        // the surface reports its size (surfaceChanged): the crop window is laid out for 320x240
        activity.setSurfaceSize(480, 800);
        assertEquals(LaunchTVBoardActivity.MODE_IMAGE_EDIT, activity.mode);
        assertNotNull(activity.imageDrawer);

        activity.findViewById(R.id.top_layout).performClick();
        waitUntilFinished(activity);
        String requests = StubServerApplication.server.received().toString();
        assertTrue(requests, requests.contains("POST http://blog.photo-host.example/simpleUpload.nhn?sessionKey=k2&index=0&autorotate=false"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap kept = BitmapFactory.decodeStream(new URL(StubServerApplication.server.getBaseUrl() + "/photo/k2/1.jpg").openStream());
        assertEquals(320, kept.getWidth());
    }
}
