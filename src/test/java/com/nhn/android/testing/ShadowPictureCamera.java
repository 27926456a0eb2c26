/*
 * Replaces Camera.takePicture so that every shot passes the static jpeg bytes straight to the JPEG
 * callback. show() fills those bytes by compressing a bitmap at quality 90.
 */
package com.nhn.android.testing;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** Robolectric's camera, whose shots give the JPEG of the picture a test puts in front of it (@Config(shadows = ...)). */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    /**
     * This field is static, so every shadowed camera returns the same bytes; they stay empty until
     * show is called.
     */
    public static byte[] jpeg = new byte[0];

    @RealObject
    private Camera camera;

    public static void show(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg = out.toByteArray();
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        // Only the JPEG callback is called; the shutter and raw callbacks are ignored.
        jpegCallback.onPictureTaken(jpeg, camera);
    }
}
