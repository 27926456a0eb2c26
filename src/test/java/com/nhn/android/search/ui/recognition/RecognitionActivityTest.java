/*
 * Robolectric tests of the recognition screen. Each test builds RecognitionActivity from a type
 * extra or from the intent SchemeProcessActivity starts for a recognition URI, idles the main
 * looper, and then checks which fragment fills R.id.content and what the screen starts, toasts or
 * shows. The tests cover voice, music, code, Japanese and image search modes. The image search
 * tests share imageSearch: it registers two coloured images on the application's stub server after
 * the caller's steps, captures, and waits until the search page opens and the history gains a row.
 * Picked pictures reach the screen through the Gallery provider, whose static picture field
 * pickPicture fills before it clicks the gallery button.
 */
package com.nhn.android.search.ui.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.naver.speech.clientapi.SpeechRecognizer;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.cookie.SearchErrorMessages;
import com.nhn.android.search.dao.recognition.SbiHistoryDao;
import com.nhn.android.search.stubserver.StubServer;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.search.ui.recognition.codesearch.BarcodeScanFragment;
import com.nhn.android.search.ui.recognition.japanesesearch.JapaneseCameraFragment;
import com.nhn.android.search.ui.recognition.searchbyimage.SBISearchFragment;
import com.nhn.android.system.SystemInfo;
import com.nhn.android.testing.ShadowPictureCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class RecognitionActivityTest {

    @Before
    public void grant() {
        // Runs before each test, so the screen's checks for the microphone, camera and storage
        // permissions find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private RecognitionActivity open(int type) {
        // Picks the mode by the EXTRA_RECOG_TYPE extra alone, with no scheme URI involved.
        return open(new Intent().putExtra(RecognitionActivity.EXTRA_RECOG_TYPE, type));
    }

    private RecognitionActivity open(Intent intent) {
        // setup() drives create, start, resume and visible, and the one-second idle runs the tasks
        // the screen posts to the main looper with up to a second's delay before the caller
        // inspects it.
        RecognitionActivity activity = Robolectric.buildActivity(RecognitionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The recognition screen as SchemeProcessActivity opens it for SAPP://recognition?qmenu=... */
    static Intent fromScheme(String qmenu) {
        // SchemeProcessActivity is only created, which is enough for it to start its next
        // activity; getNextStartedActivity hands back that intent, so the tests reach the screen
        // by the same path a link takes.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("naversearchapp://recognition?version=3&qmenu=" + qmenu));
        SchemeProcessActivity scheme = Robolectric.buildActivity(SchemeProcessActivity.class, view).create().get();
        return shadowOf(scheme).getNextStartedActivity();
    }

    private Fragment shown(RecognitionActivity activity) {
        // The tests tell the modes apart by the class of this fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The spoken phrase is searched; silence (no words) ends in the failure status and searches nothing. */
    @Test
    public void voiceSearchesTheSpokenPhrase() {
        // SpeechRecognizer reports the words held in this property; it is set before open, so the
        // recognition that runs during setup and the idle hears the phrase.
        System.setProperty(SpeechRecognizer.WORDS_PROPERTY, "서울 날씨");
        RecognitionActivity activity = open(fromScheme("voice"));
        // Recognition completes within open's idle: the screen finishes itself and starts the
        // in-app browser.
        assertTrue(activity.isFinishing());
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), search.getComponent().getClassName());
        // The query is the phrase in UTF-8 percent-encoding, with the space as '+', followed by
        // sm=mob_voc; the data string doubles as the failure message.
        assertTrue(search.getDataString(), search.getDataString().contains("query=%EC%84%9C%EC%9A%B8+%EB%82%A0%EC%94%A8&sm=mob_voc"));

        // With the property cleared, the next recognition hears no words.
        System.clearProperty(SpeechRecognizer.WORDS_PROPERTY);
        RecognitionActivity silent = open(fromScheme("voice"));
        assertTrue(shown(silent) instanceof VoiceRecognitionFragment);
        assertFalse(silent.isFinishing());
        assertEquals(silent.getString(R.string.recognition_fail_message),
                ((TextView) silent.findViewById(R.id.status_text)).getText().toString());
        assertNull(shadowOf(silent).getNextStartedActivity());
    }

    @Test
    public void musicTapReportsFingerprintEngineNotLoaded() {
        RecognitionActivity activity = open(fromScheme("music"));
        assertTrue(shown(activity) instanceof MusicRecognitionFragment);
        // The mic tap tries to start fingerprinting, but the engine is not loaded in this
        // environment.
        activity.findViewById(R.id.mic).performClick();
        // Lets the posted toast and the text update run before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SearchErrorMessages.libraryLoadErrorMessage, ShadowToast.getTextOfLatestToast());
        // Only a non-empty sub text is required, not any particular wording.
        assertTrue(((TextView) activity.findViewById(R.id.startTextSub)).getText().length() > 0);
    }

    /** Close on the ready screen (nothing being recognized) leaves it. */
    @Test
    public void musicCloseLeavesTheReadyScreen() {
        RecognitionActivity activity = open(fromScheme("music"));
        // The close tap comes right after open, while nothing is being recognized.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraModesOpenTheirScreens() {
        // Each open builds a separate activity, so the two modes are checked independently.
        assertTrue(shown(open(RecognitionActivity.TYPE_CODE)) instanceof BarcodeScanFragment);
        assertTrue(shown(open(RecognitionActivity.TYPE_JAPANESE)) instanceof JapaneseCameraFragment);
    }

    @Test(expected = IllegalArgumentException.class)
    public void startWithoutTypeIsRejected() {
        // Only create() is called; onCreate finds no EXTRA_RECOG_TYPE and throws, which the
        // expected attribute accepts.
        Robolectric.buildActivity(RecognitionActivity.class, new Intent()).create();
    }

    /** A gallery holding one picture, as the picker's content URI reads it (column _data). */
    public static class Gallery extends ContentProvider {
        /**
         * Filled by pickPicture before each pick; it is static because Robolectric builds the
         * provider instance itself, so the test cannot hand the file to that instance.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the URI or projection, every query answers one row with the file path in
            // MediaStore's DATA column, which is where the screen looks up the picked file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture.getPath()});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the pick uses none of the other
         * operations, which return empty values.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks a 640x480 picture from the gallery through the screen's gallery button. */
    private static void pickPicture(RecognitionActivity activity) throws Exception {
        // The picture is solid blue, so once imageSearch registers its images the search matches
        // the blue one, keyword sky.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Gallery.picture = new File(activity.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(Gallery.picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Registers the provider under authority gallery.test, the authority of the content URI
        // returned as the pick result below.
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");

        activity.findViewById(R.id.gallery).performClick();
        // The gallery button starts the pick for a result; this intent is needed to route the fake
        // result back to the same request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Clearing the started list keeps the pick intent from being read later as the search or
        // dictionary intent.
        shadowOf(activity).clearNextStartedActivities();
        // Delivers the picker's answer, a content URI into the Gallery provider, as
        // onActivityResult would receive it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
        // Lets the screen load and show the picked picture before the caller clicks capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    interface Steps {
        /**
         * Lets the caller's steps throw checked exceptions, such as those from pickPicture, which
         * Runnable would not allow.
         */
        void run(RecognitionActivity activity) throws Exception;
    }

    /**
     * Search by image settles on its preview; after the steps, with the stand-in knowing a red and a blue image,
     * the picture is uploaded and the stand-in's search for the nearest known image opens and is kept in the history.
     */
    private void imageSearch(String keyword, Steps steps) throws Exception {
        // The stub server belongs to StubServerApplication, set on the class config, and it logs
        // each request as a line like "POST path -> status".
        StubServer server = StubServerApplication.server;
        RecognitionActivity activity = open(fromScheme("searchbyimage"));
        assertTrue(shown(activity) instanceof SBISearchFragment);
        // Counts the history before the steps, so the final check wants exactly one new row
        // whatever rows already exist.
        int saved = SbiHistoryDao.queryAll().getCount();
        steps.run(activity);
        // The images are registered only after the steps, so a search the steps trigger finds
        // none, as imageSearchUploadsAPickedPicture checks with a 400; the capture below then
        // matches red 0xE53935 to tomato and blue 0x1E88E5 to sky.
        server.addSbiImage("tomato", 0xE53935);
        server.addSbiImage("sky", 0x1E88E5);
        activity.findViewById(R.id.button_capture).performClick();
        // A one-element array lets the lambda store the intent it polls for, since a lambda may
        // capture only effectively final locals.
        Intent[] result = {null};
        // idleUntil polls until the condition holds; the intent is kept because
        // getNextStartedActivity consumes it.
        StubServerApplication.idleUntil(() -> (result[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(server.received().toString(), server.received().contains("POST /mobileapps/sbi-svc/sbiSearch -> 200"));
        // The search URL is the server's base URL, then /search?sm=sbi&query=, then the keyword of
        // the matched image.
        assertEquals(server.getBaseUrl() + "/search?sm=sbi&query=" + keyword, result[0].getDataString());
        assertEquals(saved + 1, SbiHistoryDao.queryAll().getCount());
    }

    /** A picked picture is searched; refused (no image known to the search yet), the error shows and its area is offered again. */
    @Test(timeout = 60000)
    public void imageSearchUploadsAPickedPicture() throws Exception {
        // Inside the steps no image is known yet, so the first capture of the blue picture is
        // refused; afterwards imageSearch registers the images and its own capture finds sky.
        imageSearch("sky", activity -> {
            pickPicture(activity);
            activity.findViewById(R.id.button_capture).performClick();
            StubServerApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(StubServerApplication.server.received().contains("POST /mobileapps/sbi-svc/sbiSearch -> 400"));
            assertEquals(activity.getString(R.string.sbi_recognition_error), ShadowToast.getTextOfLatestToast());
            // viewMode is private to the fragment and read by reflection; it must hold 1 after the
            // refusal, whereas the camera test expects 0 after back.
            assertEquals(1, (int) ReflectionHelpers.getField(shown(activity), "viewMode"));
            // No search page may open for the refused upload.
            assertNull(shadowOf(activity).getNextStartedActivity());
        });
    }

    /** Back from a picked picture on a device that cannot restore the camera from its canvas opens image search anew. */
    @Test
    public void imageSearchReopensAfterAPickedPictureOnGalaxyS() throws Exception {
        // Sets Build.MODEL for this test; Robolectric resets it between tests, and the screen
        // compares it against SystemInfo's model constant.
        ShadowBuild.setModel(SystemInfo.DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S);
        RecognitionActivity activity = open(fromScheme("searchbyimage"));
        pickPicture(activity);
        // Back goes straight to onKeyUp, where the activity handles it; on this model the screen
        // finishes and starts RecognitionActivity again.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognitionActivity.class.getName(), again.getComponent().getClassName());
        // Opens the restarting intent as a new activity to confirm it carries image search mode.
        assertTrue(shown(open(again)) instanceof SBISearchFragment);
    }

    /** The camera opens on the screen's surface, its flash turns on, and its shot is uploaded; a shot cancelled while sent is not. */
    @Test(timeout = 60000)
    @Config(shadows = ShadowPictureCamera.class)
    public void imageSearchUploadsTheCamerasShot() throws Exception {
        // Registers a camera at id 1 with default info so the fragment has a device to open;
        // ShadowPictureCamera, from this test's config, hands out the picture given to show().
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        imageSearch("tomato", activity -> {
            // surfaceView is private to the fragment; its fake holder lets the test announce
            // surface creation, which is what starts the camera.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ReflectionHelpers.getField(shown(activity), "surfaceView")).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // Half a second lets the posted camera open and preview start run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // cameraDevice is the fragment's private wrapper, and device is the Camera it holds;
            // both are read by reflection.
            Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(shown(activity), "cameraDevice"), "device");
            assertSame(holder, shadowOf(camera).getPreviewDisplay());
            // the camera offers a flash: the flash button turns it on
            activity.findViewById(R.id.button_flash).performClick();
            assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
            Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            shot.eraseColor(Color.RED);
            // The camera's next shot is solid red, so the capture in imageSearch matches tomato.
            ShadowPictureCamera.show(shot);

            // a shot cancelled (back) while the stand-in holds its upload (it answers under its lock): the preview again,
            // and no error once the upload is dropped
            synchronized (StubServerApplication.server) {
                activity.findViewById(R.id.button_capture).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                assertEquals(0, (int) ReflectionHelpers.getField(shown(activity), "viewMode"));
            }
            // After the lock is released, waits until the server has logged the sbiSearch request,
            // then idles two seconds so any late response reaches the screen, which must stay open
            // with no toast.
            StubServerApplication.idleUntil(() -> StubServerApplication.server.received().toString().contains("sbiSearch"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(activity.isFinishing());
            assertNull(ShadowToast.getTextOfLatestToast());
        });
    }

    /** The text read in a picked picture's selected area is looked up in the dictionary. */
    @Test
    public void japaneseLooksUpTheTextOfAPickedPicture() throws Exception {
        // The OCR reader returns the text held in the ocr.text property; it is set before open, so
        // the capture reads it.
        System.setProperty("ocr.text", "\u3053\u3093\u306b\u3061\u306f");
        RecognitionActivity activity = open(fromScheme("japanese"));
        assertTrue(shown(activity) instanceof JapaneseCameraFragment);
        pickPicture(activity);
        activity.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent dictionary = shadowOf(activity).getNextStartedActivity();
        // The dictionary URL ends with form_jpdic/ja/ko/ followed by the percent-encoded UTF-8 of
        // the property's text.
        assertTrue(dictionary.getDataString(),
                dictionary.getDataString().endsWith("#form_jpdic/ja/ko/%E3%81%93%E3%82%93%E3%81%AB%E3%81%A1%E3%81%AF"));

        // An area with no text in it: nothing is looked up and the retry dialog shows.
        System.clearProperty("ocr.text");
        // Captures again on the same picked picture, now with the property cleared, so no text is
        // read.
        activity.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
