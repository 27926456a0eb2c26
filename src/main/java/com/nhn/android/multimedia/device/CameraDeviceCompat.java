package com.nhn.android.multimedia.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * Plain stand-in for the camera device of the optical screens: no camera is available here, so
 * open() and the previews fail, no shot is taken (0) and no flash mode is offered. The screens
 * then take their camera-error paths.
 */
public class CameraDeviceCompat {

    /** Receives a taken picture and the rotation it must be shown with. */
    public interface OnTakeShotListener {
        void onTakeShot(Bitmap bitmap, int rotation);
    }

    private int cameraId;
    private int maxWidth;
    private int maxHeight;
    private Camera device;

    public void setMaxImagePixcel(int cameraId, int maxWidth, int maxHeight) {
        this.cameraId = cameraId;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public boolean open() {
        return false;
    }

    public boolean isAvailable() {
        return device != null;
    }

    public boolean startPreview(Activity activity, SurfaceView surfaceView) {
        return false;
    }

    public boolean startPreviewMatchCamera(Activity activity, SurfaceView surfaceView) {
        return false;
    }

    /** Takes over a camera that another part (a BarcodeGraph) opened; null for none. */
    public void setDevice(Camera camera) {
        device = camera;
    }

    public void setCameraDisplayOrientation(Activity activity, int cameraId) {
    }

    public int takeAFShot(OnTakeShotListener listener) {
        return 0;
    }

    public int takePicture(OnTakeShotListener listener) {
        return 0;
    }

    public void cancelAutoFocus() {
    }

    public boolean isFlashAvailable(String flashMode) {
        return false;
    }

    public void setFlash(String flashMode) {
    }

    public Camera.Size getPreviewSize() {
        return null;
    }

    public Camera.Size getOptimalPreviewSize(int width, int height) {
        return null;
    }

    public int getDisplayOrientation() {
        return 0;
    }

    public void close() {
        device = null;
    }
}
