package com.nhn.android.multimedia.device;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.List;

/**
 * The camera of the optical screens: opens the camera given to setMaxImagePixcel, shows its
 * preview on a surface and hands each picture taken, at the largest picture size within the
 * maximum, to a listener as the camera gave it (JPEG data).
 */
public class CameraDeviceCompat {

    /** Receives a taken picture's JPEG data (empty when the camera gave none) and the camera; getDisplayOrientation turns it upright. */
    public interface OnTakeShotListener {
        void onTakeShot(byte[] data, Camera camera);
    }

    private int cameraId;
    private int maxWidth;
    private int maxHeight;
    private Camera device;
    private int displayOrientation;
    /** The listener of the shot in progress; null when none is, or when cancelAutoFocus dropped it. */
    private OnTakeShotListener shotListener;

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The picture is taken whether or not the focus was found.
            OnTakeShotListener listener = shotListener;
            shotListener = null;
            if (listener != null) {
                takePicture(listener);
            }
        }
    };

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            OnTakeShotListener listener = shotListener;
            shotListener = null;
            try {
                // The preview stops with every picture.
                camera.startPreview();
            } catch (RuntimeException e) {
            }
            if (listener != null) {
                listener.onTakeShot(data != null ? data : new byte[0], camera);
            }
        }
    };

    public void setMaxImagePixcel(int cameraId, int maxWidth, int maxHeight) {
        this.cameraId = cameraId;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public boolean open() {
        if (device == null) {
            try {
                device = Camera.open(cameraId);
            } catch (RuntimeException e) {
                device = null;
            }
        }
        return device != null;
    }

    public boolean isAvailable() {
        return device != null;
    }

    /** Starts the preview at the size that best fits the screen. */
    public boolean startPreview(Activity activity, SurfaceView surfaceView) {
        return startPreview(activity, surfaceView, false);
    }

    /** Starts the preview at the shape of the pictures the camera takes. */
    public boolean startPreviewMatchCamera(Activity activity, SurfaceView surfaceView) {
        return startPreview(activity, surfaceView, true);
    }

    private boolean startPreview(Activity activity, SurfaceView surfaceView, boolean matchCamera) {
        if (device == null) {
            return false;
        }
        try {
            Camera.Parameters params = device.getParameters();
            Camera.Size picture = getPictureSize(params.getSupportedPictureSizes());
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
            Camera.Size preview;
            if (matchCamera && picture != null) {
                preview = getOptimalSize(params.getSupportedPreviewSizes(), picture.width, picture.height);
            } else {
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                int height = activity.getResources().getDisplayMetrics().heightPixels;
                preview = getOptimalSize(params.getSupportedPreviewSizes(), width, height);
            }
            if (preview != null) {
                params.setPreviewSize(preview.width, preview.height);
            }
            device.setParameters(params);
            setCameraDisplayOrientation(activity, cameraId);
            device.setPreviewDisplay(surfaceView.getHolder());
            device.startPreview();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Takes over a camera that another part (a BarcodeGraph) opened; null for none. */
    public void setDevice(Camera camera) {
        device = camera;
    }

    /** Turns the preview so that it stands as the activity's display does. */
    public void setCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = CameraHelper.getInstance().getRotationDegree(activity);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera's preview is mirrored
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        device.setDisplayOrientation(result);
        displayOrientation = result;
    }

    /**
     * Focuses, then takes a picture. 1 when the shot started, 0 while another shot is in progress,
     * -1 when the camera refused.
     */
    public int takeAFShot(OnTakeShotListener listener) {
        if (shotListener != null) {
            return 0;
        }
        shotListener = listener;
        try {
            device.autoFocus(autoFocusCallback);
            return 1;
        } catch (RuntimeException e) {
            shotListener = null;
            return -1;
        }
    }

    /** Takes a picture at once; the results are those of takeAFShot. */
    public int takePicture(OnTakeShotListener listener) {
        if (shotListener != null) {
            return 0;
        }
        shotListener = listener;
        try {
            device.takePicture(null, null, pictureCallback);
            return 1;
        } catch (RuntimeException e) {
            shotListener = null;
            return -1;
        }
    }

    /** Stops focusing; the shot waiting for the focus is dropped. */
    public void cancelAutoFocus() {
        shotListener = null;
        if (device != null) {
            try {
                device.cancelAutoFocus();
            } catch (RuntimeException e) {
            }
        }
    }

    public boolean isFlashAvailable(String flashMode) {
        List<String> modes = device.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(flashMode);
    }

    public void setFlash(String flashMode) {
        Camera.Parameters params = device.getParameters();
        params.setFlashMode(flashMode);
        device.setParameters(params);
    }

    public Camera.Size getPreviewSize() {
        return device == null ? null : device.getParameters().getPreviewSize();
    }

    /**
     * Of the preview sizes of the shape of width x height (either way round), the one whose short
     * side is nearest; the nearest of all when none has that shape; null while no camera is open.
     */
    public Camera.Size getOptimalPreviewSize(int width, int height) {
        return device == null ? null : getOptimalSize(device.getParameters().getSupportedPreviewSizes(), width, height);
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public void close() {
        shotListener = null;
        if (device != null) {
            try {
                device.stopPreview();
                device.release();
            } catch (RuntimeException e) {
                // already released by the part that opened it
            }
            device = null;
        }
    }

    private static Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || width <= 0 || height <= 0) {
            return null;
        }
        double targetRatio = (double) Math.max(width, height) / Math.min(width, height);
        int targetShort = Math.min(width, height);
        Camera.Size optimal = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            if (Math.abs(ratio - targetRatio) <= 0.1 && Math.abs(Math.min(size.width, size.height) - targetShort) < minDiff) {
                optimal = size;
                minDiff = Math.abs(Math.min(size.width, size.height) - targetShort);
            }
        }
        // no size of that shape: the nearest one
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(Math.min(size.width, size.height) - targetShort) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(Math.min(size.width, size.height) - targetShort);
                }
            }
        }
        return optimal;
    }

    /** The largest picture size within the maximum, or the smallest one when none is. */
    private Camera.Size getPictureSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        Camera.Size smallest = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width <= maxWidth && size.height <= maxHeight
                        && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
                if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                    smallest = size;
                }
            }
        }
        return best != null ? best : smallest;
    }
}
