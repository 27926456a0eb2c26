package com.nhn.android.multimedia.filtergraph.device;

import android.content.Context;
import android.view.SurfaceView;

/**
 * What a camera graph is opened with: the preview surface (or only a context) and the wanted
 * preview size (0 for the camera's default).
 */
public class CameraProfile {

    public int mWidth;
    public int mHeight;
    public SurfaceView mSurfaceView;
    public Context mContext;

    public static CameraProfile createStandardProfile(SurfaceView surfaceView) {
        CameraProfile profile = new CameraProfile();
        profile.mSurfaceView = surfaceView;
        profile.mContext = surfaceView.getContext();
        return profile;
    }

    public static CameraProfile createStandardProfile2(Context context) {
        CameraProfile profile = new CameraProfile();
        profile.mContext = context;
        return profile;
    }
}
