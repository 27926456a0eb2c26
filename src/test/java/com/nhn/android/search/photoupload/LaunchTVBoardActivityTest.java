/*
 * Runs LaunchTVBoardActivity against StubServerApplication's server. A JPEG is written to disk and
 * passed in as an album or camera photo. The activity uploads it to the host named by serverId and
 * returns the photo URL through its result. The default service uploads at once. The blog service
 * enters image edit mode and uploads a crop on tap. The camera case runs through
 * PhotoUploadPlugin: processURL shows a chooser, item 1 starts the camera for request 2013, an OK
 * capture starts this activity for request 2011, and that activity's result goes back to the
 * plug-in, which loads the URL into the web view.
 */
package com.nhn.android.search.photoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.browser.plugin.PhotoUploadPlugin;
import com.nhn.android.testing.MediaStoreStandIn;
import com.nhn.webkit.WebServicePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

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

    /**
     * Runs before every case, so each upload is made as user1.
     */
    @Before
    public void setUp() throws Exception {
        // uploads are for signed-in users
        StubServerApplication.signIn("user1");
    }

    /**
     * The album photo always goes to picked.jpg in the cache directory, so each call overwrites
     * the previous one.
     */
    private static File photo() throws Exception {
        return photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
    }

    /**
     * Writes a 640x480 solid blue JPEG at quality 90. The default case reads width 640 back from
     * the server, and the crop case expects 320 after cropping to the page's 320x240.
     */
    private static File photo(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** As PhotoUploadPlugin sends it back from the gallery (request 1001). */
    private static Intent albumIntent(String pageUri, File file) {
        // photo_mode selects the album path, uri is the page link whose query (service, serverId,
        // sessionKey, width, height, autorotate) drives the upload, and photo_name is the file
        // path.
        return new Intent(RuntimeEnvironment.getApplication(), LaunchTVBoardActivity.class)
                .putExtra("photo_mode", "mode_album").putExtra("uri", pageUri).putExtra("photo_name", file.getPath());
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), idling the main looper so upload callbacks run,
     * until the activity finishes. It does not fail on timeout; the asserts after it catch a stuck
     * upload.
     */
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
        // With the default service the capture controls stay hidden, because no crop step is
        // shown.
        assertEquals(View.GONE, activity.findViewById(R.id.photoCaptureControl).getVisibility());
        waitUntilFinished(activity);

        String requests = StubServerApplication.server.received().toString();
        // The host comes from serverId cafe, and sessionKey k1 is sent with index 0. autorotate is
        // true although the link does not set it, so true is the default.
        assertTrue(requests, requests.contains("POST http://cafe.photo-host.example/simpleUpload.nhn?sessionKey=k1&index=0&autorotate=true&"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is a javascript: script that defines photoUrl as the uploaded file's URL: the
        // base URL plus /photo/k1/1.jpg, the first photo of session k1.
        String script = shadowOf(activity).getResultIntent().getStringExtra("EXTRA_RESULT_URL");
        String url = StubServerApplication.server.getBaseUrl() + "/photo/k1/1.jpg";
        assertTrue(script, script.startsWith("javascript:window.__defineGetter__('photoUrl',function(){return '" + url + "';});"));
        // the server keeps the photo as sent: the page can show it
        Bitmap kept = BitmapFactory.decodeStream(new URL(url).openStream());
        // Width 640 shows that the default service sends the photo uncropped.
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
        // Once the surface size is known, the activity waits in image edit mode with an image
        // drawer instead of uploading.
        assertEquals(LaunchTVBoardActivity.MODE_IMAGE_EDIT, activity.mode);
        assertNotNull(activity.imageDrawer);

        // A tap on top_layout crops and starts the upload.
        activity.findViewById(R.id.top_layout).performClick();
        waitUntilFinished(activity);
        String requests = StubServerApplication.server.received().toString();
        // autorotate=false from the link is passed through to the upload URL.
        assertTrue(requests, requests.contains("POST http://blog.photo-host.example/simpleUpload.nhn?sessionKey=k2&index=0&autorotate=false"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap kept = BitmapFactory.decodeStream(new URL(StubServerApplication.server.getBaseUrl() + "/photo/k2/1.jpg").openStream());
        // The 640x480 photo is cropped to the link's width=320 before it is sent.
        assertEquals(320, kept.getWidth());
    }

    /** The page's photo plug-in takes a picture with the camera app and opens it here to crop. */
    @Test
    public void photoFromTheCameraAppIsCroppedAndUploaded() throws Exception {
        MediaStoreStandIn.install();
        // A plain activity hosts the web view; its shadow records the activities the plug-in
        // starts for result.
        final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        InAppBaseWebView webView = new InAppBaseWebView(page);
        // The host forwards startActivityForResultOnFr to the page, so the intents the plug-in
        // starts appear in the page's shadow.
        PhotoUploadPlugin plugin = new PhotoUploadPlugin(new WebServicePlugin.IWebServicePlugin() {
            public Activity getParentActivity() {
                return page;
            }

            public void startActivityForResultOnFr(Intent intent, int code) {
                page.startActivityForResult(intent, code);
            }
        });
        plugin.setWebView(webView);
        String link = "naversearchapp://photoUpload?service=blog&serverId=blog&sessionKey=k3&width=320&height=240";

        // the shot is cancelled in the camera app: the page hears its default callback
        plugin.processURL(webView, link, null);
        // Item 1 of the chooser is the one that starts MediaStore.ACTION_IMAGE_CAPTURE, as the
        // next line asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        // A cancelled capture for request 2013 returns false, and the page's callback is called
        // with no arguments.
        assertFalse(plugin.handleActivityResult(2013, Activity.RESULT_CANCELED, null));
        assertEquals("naverapp_photoUpload_response()", shadowOf(webView).getLastEvaluatedJavascript());

        // the camera app writes its picture where it is asked to
        plugin.processURL(webView, link, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // EXTRA_OUTPUT is where the plug-in asks the camera to write. photo() writes the JPEG
        // there in place of the camera.
        Uri output = shadowOf(page).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()));
        // An OK capture result is handled and starts the crop screen for request 2011 in
        // mode_camera.
        assertTrue(plugin.handleActivityResult(2013, Activity.RESULT_OK, null));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2011, crop.requestCode);
        assertEquals("mode_camera", crop.intent.getStringExtra("photo_mode"));

        LaunchTVBoardActivity activity = Robolectric.buildActivity(LaunchTVBoardActivity.class, crop.intent).setup().get();
        activity.setSurfaceSize(480, 800);
        // A rotated width of 640 equals the written width, so the drawer sees this photo unturned.
        assertEquals(640, activity.imageDrawer.getRotatedWidth());
        activity.findViewById(R.id.top_layout).performClick();
        waitUntilFinished(activity);
        assertTrue(StubServerApplication.server.received().toString().contains(
                "POST http://blog.photo-host.example/simpleUpload.nhn?sessionKey=k3&index=0"));
        // Handing the activity's result back as request 2011 makes the plug-in load the uploaded
        // photo's URL into the web view.
        assertTrue(plugin.handleActivityResult(2011, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains(StubServerApplication.server.getBaseUrl() + "/photo/k3/1.jpg"));
    }
}
