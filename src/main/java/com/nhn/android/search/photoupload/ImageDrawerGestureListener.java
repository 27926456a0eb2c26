package com.nhn.android.search.photoupload;

import com.nhn.android.baseui.NGestureDetector;

/**
 * Pans and zooms an ImageDrawer's window from the detector's moves: the image point under the
 * fingers stays under them, the zoom stays between 1 and MAX_ZOOM, and the window stays inside the
 * drawer's bounds. Changes are made under the lock that draw() holds.
 */
class ImageDrawerGestureListener implements NGestureDetector.OnGestureListener {

    private static final float MAX_ZOOM = 4f;

    private final ImageDrawer drawer;
    private final Object lock;

    ImageDrawerGestureListener(ImageDrawer drawer, Object lock) {
        this.drawer = drawer;
        this.lock = lock;
    }

    @Override
    public boolean onGestureBegin(float x, float y) {
        synchronized (lock) {
            drawer.touchStartX = x;
            drawer.touchStartY = y;
        }
        return true;
    }

    /**
     * dx and dy move the focus since the last call; scale is the ratio to the last finger distance.
     */
    @Override
    public boolean onGesture(float dx, float dy, float scale, float rotation) {
        synchronized (lock) {
            float oldScale = drawer.getScale();
            // image point under the previous focus
            drawer.pivotX = drawer.offsetX + drawer.touchStartX / oldScale;
            drawer.pivotY = drawer.offsetY + drawer.touchStartY / oldScale;

            drawer.zoom = Math.max(1f, Math.min(MAX_ZOOM, drawer.zoom * scale));
            float newScale = drawer.getScale();

            drawer.touchStartX += dx;
            drawer.touchStartY += dy;
            drawer.offsetX = drawer.pivotX - drawer.touchStartX / newScale;
            drawer.offsetY = drawer.pivotY - drawer.touchStartY / newScale;

            keepInBounds(newScale);
        }
        return true;
    }

    @Override
    public void onGestureEnd() {
    }

    private void keepInBounds(float scale) {
        float width = drawer.viewWidth / scale;
        float height = drawer.viewHeight / scale;
        if (width >= drawer.bounds.width()) {
            drawer.offsetX = drawer.bounds.left + (drawer.bounds.width() - width) / 2;
        } else {
            drawer.offsetX = Math.max(drawer.bounds.left, Math.min(drawer.offsetX, drawer.bounds.right - width));
        }
        if (height >= drawer.bounds.height()) {
            drawer.offsetY = drawer.bounds.top + (drawer.bounds.height() - height) / 2;
        } else {
            drawer.offsetY = Math.max(drawer.bounds.top, Math.min(drawer.offsetY, drawer.bounds.bottom - height));
        }
    }
}
