package com.nhn.android.search.ui.recognition.japanesesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.search.ui.recognition.opticalbaseui.PreviewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The Japanese screen's camera: opened when the window makes the preview's surface, previewing on it. */
@RunWith(RobolectricTestRunner.class)
public class JapaneseCameraTest {

    private static PreviewContainer container(View view) {
        for (int i = 0; !(view instanceof PreviewContainer) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PreviewContainer found = container(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof PreviewContainer ? (PreviewContainer) view : null;
    }

    /** Opens the screen and lets the window make its preview surface; the screen's camera device. */
    private static Object openWithSurface(SurfaceView[] preview) {
        RecognitionActivity activity = Robolectric.buildActivity(RecognitionActivity.class,
                new Intent().putExtra(RecognitionActivity.EXTRA_RECOG_TYPE, RecognitionActivity.TYPE_JAPANESE)).setup().get();
        JapaneseCameraFragment screen = (JapaneseCameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        preview[0] = container(activity.getWindow().getDecorView()).surfaceView;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview[0]).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the camera opens once the surface has settled (150 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ReflectionHelpers.getField(screen, "cameraDevice");
    }

    @Test
    public void cameraPreviewsOnTheScreensSurface() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SurfaceView[] preview = new SurfaceView[1];

        // a device without that camera: the screen says the camera can't be opened
        openWithSurface(preview);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.camera_open_failed), ShadowToast.getTextOfLatestToast());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, back);
        Camera camera = ReflectionHelpers.getField(openWithSurface(preview), "device");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(preview[0].getHolder(), shadowOf(camera).getPreviewDisplay());
        // the portrait screen shows the sensor's picture turned by its 90 degrees
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // pictures no larger than the screen's maximum (1280 x 800)
        assertEquals(800, camera.getParameters().getPictureSize().width);
    }
}
