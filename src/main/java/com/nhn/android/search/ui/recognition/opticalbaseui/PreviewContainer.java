package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nhn.android.search.DeviceUtils;

/**
 * Holds the camera preview: a SurfaceView, or a TextureView on devices where the surface is
 * blocked. Only the view in use is created; the other field stays null.
 */
public class PreviewContainer extends FrameLayout {
    public SurfaceView surfaceView;
    public TextureView textureView;

    public PreviewContainer(Context context) {
        super(context);
        if (DeviceUtils.isBlocked()) {
            textureView = new TextureView(context);
            addView(textureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            surfaceView = new SurfaceView(context);
            addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
