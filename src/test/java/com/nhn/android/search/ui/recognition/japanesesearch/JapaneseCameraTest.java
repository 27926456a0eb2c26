/*
 * Checks the Japanese recognition screen's camera. The screen is opened with TYPE_JAPANESE, and
 * its PreviewContainer's SurfaceView is found by walking the window's views. Each surfaceCreated
 * callback is then fired by hand, and the main looper is advanced so the delayed camera open runs.
 * The open camera is read by reflection from the cameraDevice.device fields of the fragment in
 * R.id.content. The first test covers a failed open, then a successful one with its preview,
 * orientation and picture size. The second test uses ShadowPictureCamera and the ocr.text property
 * to take a shot from focus through capture to the dictionary intent.
 */
package com.nhn.android.search.ui.recognition.japanesesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.search.ui.recognition.opticalbaseui.PreviewContainer;
import com.nhn.android.testing.ShadowPictureCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The Japanese screen's camera: opened when the window makes the preview's surface, previewing on it. */
@RunWith(RobolectricTestRunner.class)
public class JapaneseCameraTest {

    /**
     * This searches depth first. The loop descends only while the view is a ViewGroup that is not
     * itself a PreviewContainer, and it returns the first container found in child order.
     */
    private static PreviewContainer container(View view) {
        for (int i = 0; !(view instanceof PreviewContainer) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PreviewContainer found = container(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // This is reached when no child held a container. It returns the view itself if that view
        // is one, and null otherwise.
        return view instanceof PreviewContainer ? (PreviewContainer) view : null;
    }

    /** Opens the screen and lets the window make its preview surface. */
    private static ActivityController<RecognitionActivity> openWithSurface(SurfaceView[] preview) {
        ActivityController<RecognitionActivity> controller = Robolectric.buildActivity(RecognitionActivity.class,
                new Intent().putExtra(RecognitionActivity.EXTRA_RECOG_TYPE, RecognitionActivity.TYPE_JAPANESE)).setup();
        // The search result is used without a null check, so a layout without a PreviewContainer
        // fails here with a NullPointerException.
        preview[0] = container(controller.get().getWindow().getDecorView()).surfaceView;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview[0]).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates a surface on its own, so every registered
        // callback is told directly that the surface exists, as the window would do.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the camera opens once the surface has settled (150 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    /** The camera the screen previews on. */
    private static Camera camera(RecognitionActivity activity) {
        Object screen = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // These are two reflective reads, the screen's cameraDevice and then that object's device
        // field. Renaming either field breaks the test when it runs, not when it compiles.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "cameraDevice"), "device");
    }

    @Test
    public void cameraPreviewsOnTheScreensSurface() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SurfaceView[] preview = new SurfaceView[1];

        // a device without that camera: the screen says the camera can't be opened, and leaving it closes it
        openWithSurface(preview).pause().stop().destroy();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.camera_open_failed), ShadowToast.getTextOfLatestToast());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        // Ids 0 and 1 are both registered with the same 90-degree info, and the screen is expected
        // to open id 1.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, back);
        Camera camera = camera(openWithSurface(preview).get());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // The camera must preview on the very holder of the screen's SurfaceView, not on another
        // surface.
        assertSame(preview[0].getHolder(), shadowOf(camera).getPreviewDisplay());
        // the portrait screen shows the sensor's picture turned by its 90 degrees
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // pictures no larger than the screen's maximum (1280 x 800)
        assertEquals(800, camera.getParameters().getPictureSize().width);
    }

    /** The focus button takes a focused shot, whose picture's selected text is looked up; a shot left unfinished gives no picture. */
    @Test
    @Config(shadows = ShadowPictureCamera.class)
    public void focusedShotIsLookedUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only id 1 exists, which is the id the first test shows the screen opens.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        Bitmap page = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // ShadowPictureCamera is handed a plain white 640 x 480 page as the picture a shot
        // produces.
        ShadowPictureCamera.show(page);
        // The property is set before the screen opens, so it is in place when the shot is
        // processed.
        System.setProperty("ocr.text", "\u3042\u308a\u304c\u3068\u3046");
        ActivityController<RecognitionActivity> controller = openWithSurface(new SurfaceView[1]);
        RecognitionActivity activity = controller.get();
        TextView note = activity.findViewById(R.id.jps_note_text);

        // focusing, then leaving the screen: the shot is dropped with the camera
        Camera camera = camera(activity);
        activity.findViewById(R.id.button_focus).performClick();
        assertEquals(activity.getString(R.string.jps_auto_focusing_text), note.getText().toString());
        controller.pause();
        // The focus success is delivered after the pause. The capture button stays disabled, so
        // the late result is ignored.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.findViewById(R.id.button_capture).isEnabled());

        // Resuming reopens the camera, and the second of idling lets the delayed open run before
        // the new instance is read.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera = camera(activity);
        activity.findViewById(R.id.button_focus).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a successful focus the note changes from the auto-focusing text back to the camera
        // prompt.
        assertEquals(activity.getString(R.string.jpsearch_camera_text), note.getText().toString());
        activity.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent dictionary = shadowOf(activity).getNextStartedActivity();
        // The assertion message is the data string itself, so a mismatch prints the whole URL. Its
        // fragment is the ja/ko dictionary path followed by percent-encoded text.
        assertTrue(dictionary.getDataString(),
                dictionary.getDataString().endsWith("#form_jpdic/ja/ko/%E3%81%82%E3%82%8A%E3%81%8C%E3%81%A8%E3%81%86"));
    }
}
