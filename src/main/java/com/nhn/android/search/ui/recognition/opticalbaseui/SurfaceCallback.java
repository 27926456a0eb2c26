package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.graphics.Canvas;
import android.view.SurfaceView;

/**
 * Render callback that only cares about the surface check: a surface is valid when
 * onSurfaceCreated accepts it. Nothing is drawn and leaving capture needs no work.
 */
public abstract class SurfaceCallback implements PreviewRenderThread.RenderCallback {

    public abstract boolean onSurfaceCreated(SurfaceView sv);

    @Override
    public void onStart() {
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        return false;
    }

    @Override
    public boolean onCheckSurface(SurfaceView surface) {
        return onSurfaceCreated(surface);
    }
}
