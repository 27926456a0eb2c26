/*
 * Tests the capture editor opened on a content URI: a small content provider answers the editor's
 * query with a file path, so the editor loads a PNG written to the cache. The tests check that
 * crop mode changes the title, that saving keeps the source file, that a failed save of a cropped
 * image shows an error and keeps the file, and that a missing image closes the editor.
 * ImageProvider and its static path are shared with LabBrowserFeaturesTest, whose media scanner
 * shadow sets that path.
 */
package com.nhn.android.search.lab.feature.captureeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CaptureEditorActivityTest {

    /** The gallery's content provider as the editor queries it: one row with the file path. */
    public static class ImageProvider extends ContentProvider {
        /**
         * Static state shared across tests: set by openWithImage or the media scanner shadow, read
         * by query and delete, so it must be set before the provider is queried.
         */
        public static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its URI or projection, gets one row whose DATA column holds
            // path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * insert returns null; registered under the media store authority, this makes an image
         * save fail.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * delete removes the file, so the source file still existing after a save shows the editor
         * did not delete it.
         */
        @Override public int delete(Uri uri, String s, String[] a) { new File(path).delete(); return 1; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private CaptureEditorActivity openWithImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the editor reads or saves images.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getCacheDir(), "capture.png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 40 by 60 ARGB image saved as PNG at quality 100 is the source image.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageProvider.path = file.getAbsolutePath();
        Robolectric.setupContentProvider(ImageProvider.class, "test.capture");
        Intent intent = new Intent(app, CaptureEditorActivity.class).setData(Uri.parse("content://test.capture/images/1"));
        ActivityController<CaptureEditorActivity> controller = Robolectric.buildActivity(CaptureEditorActivity.class, intent).setup();
        // The editor sizes the image once its window has focus.
        controller.windowFocusChanged(true);
        // Idles the looper after focus so the sizing work runs before the test clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void opensAnImageAndSavesUneditedWithoutDeleting() throws Exception {
        CaptureEditorActivity activity = openWithImage();
        assertFalse(activity.isFinishing());
        assertEquals("캡쳐 에디터", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Crop mode changes the title, and cancelling returns to the editor title.
        activity.findViewById(R.id.btn_crop).performClick();
        assertEquals("자르기", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.cancel_button).performClick();
        assertEquals("캡쳐 에디터", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Saving an unedited image shows the saved toast and finishes the editor.
        activity.findViewById(R.id.image_button).performClick();
        assertEquals(activity.getString(R.string.capture_editor_image_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(new File(ImageProvider.path).exists());
    }

    @Test
    public void aCroppedImageThatFailsToSaveIsKept() throws Exception {
        CaptureEditorActivity activity = openWithImage();
        activity.findViewById(R.id.btn_crop).performClick();
        // The crop is confirmed so the image saved below is the edited one.
        activity.findViewById(R.id.confirm_button).performClick();

        // A media store that takes no new image (its insert gives null) fails the save.
        Robolectric.setupContentProvider(ImageProvider.class, MediaStore.AUTHORITY);
        // The error toast shows and the source file is kept.
        activity.findViewById(R.id.image_button).performClick();
        assertEquals(activity.getString(R.string.capture_editor_image_saved_error), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ImageProvider.path).exists());
    }

    @Test
    public void missingImageClosesTheEditor() {
        // Built with no intent data, so there is no image to load.
        CaptureEditorActivity activity = Robolectric.buildActivity(CaptureEditorActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.capture_editor_image_not_found), ShadowToast.getTextOfLatestToast());
    }
}
