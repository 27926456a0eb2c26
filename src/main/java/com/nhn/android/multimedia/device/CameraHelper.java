package com.nhn.android.multimedia.device;

import android.app.Activity;
import android.view.Surface;

/**
 * Camera helpers that need no camera.
 */
public class CameraHelper {

    private static CameraHelper instance;

    public static CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /**
     * How far the activity's display is turned from its natural orientation: 0, 90, 180 or 270.
     */
    public int getRotationDegree(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_90:
            return 90;
        case Surface.ROTATION_180:
            return 180;
        case Surface.ROTATION_270:
            return 270;
        default:
            return 0;
        }
    }
}
