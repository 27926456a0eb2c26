/*
 * Draws a bitmap, rotated by a multiple of 90 degrees, onto a canvas as a pan-and-zoom crop view.
 * The constructor normalises the rotation and picks a fit scale from the view size and the rotated
 * image size. It also sets the pan bounds to the rotated image. draw shows a window that starts at
 * offsetX/offsetY and is sized as the canvas divided by getScale, stretched over the whole canvas
 * by drawRegion's matrix. Offsets, zoom and bounds are all in rotated-image pixels. They are
 * shared with the gesture listener created here, which receives this instance twice.
 */
package com.nhn.android.search.photoupload;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nhn.android.baseui.NGestureDetector;

public class ImageDrawer {
    Bitmap image;

    /**
     * Degrees in 0..359 after the constructor runs; drawRegion handles 0, 90, 180 and 270, and any
     * other value draws unrotated.
     */
    int rotation = 0;

    float viewWidth;

    float viewHeight;

    /**
     * Scale that fits the rotated image to the view, capped at 1 so small images are not enlarged;
     * getScale multiplies it by zoom.
     */
    float fitScale;

    float zoom;

    /**
     * Left edge of the visible window in rotated-image pixels, not screen pixels.
     */
    float offsetX;

    float offsetY;

    float pivotX, pivotY;

    float touchStartX, touchStartY;

    /**
     * Area the window may pan over, in rotated-image pixels; it starts as the rotated image, but
     * callers may move top and bottom outward so the window can reach past the image edges.
     */
    public RectF bounds;

    private void drawRegion(Canvas canvas, Rect rectRegion, Rect rectOnCanvas) {

        Matrix matrix = new Matrix();

        RectF dstRect = new RectF(rectOnCanvas);

        RectF srcRect = new RectF(rectRegion);

        // Each case rotates about a point chosen so the rotated image lands with its top-left at
        // the origin, e.g. at 90 the corner (0,H) ends at (0,0) and the image spans H by W; later
        // steps then work in rotated-image coordinates.
        switch (rotation) {
            case 0:
                break;

            case 90:
                matrix.postTranslate(image.getHeight(), 0);
                matrix.postRotate(rotation, image.getHeight(), 0);
                break;

            case 180:
                matrix.postTranslate(-image.getWidth(), -image.getHeight());
                matrix.postRotate(rotation, 0, 0);
                break;

            case 270:
                matrix.postTranslate(-image.getWidth(), 0);
                matrix.postRotate(rotation, 0, 0);
                break;
        }

        // Post steps apply in order: move the source window's corner to the origin, scale it to
        // the destination size, then shift by the clip origin and the destination corner, e.g.
        // source (100,50)-(300,250) into 400x400 maps (100,50) to (0,0) at scale 2.
        matrix.postTranslate(-rectRegion.left, -rectRegion.top);
        matrix.postScale(dstRect.width() / srcRect.width(), dstRect.height() / srcRect.height());
        matrix.postTranslate(canvas.getClipBounds().left, canvas.getClipBounds().top);
        matrix.postTranslate(rectOnCanvas.left, rectOnCanvas.top);

        canvas.drawBitmap(image, matrix, null);
    }

    /**
     * Centres a window of view size over scale, truncated to int, within bounds, then clamps it;
     * e.g. bounds.top -40, bounds.bottom 1000 and a 1200-pixel window give -100, clamped to -40,
     * so when the window is larger than bounds the top or left edge wins.
     */
    public void centerImage() {
        int rectWidth = (int) (viewWidth / getScale());
        offsetX = (bounds.right - rectWidth) / 2;
        if (offsetX < bounds.left) {
            offsetX = bounds.left;
        } else if (bounds.right < offsetX + rectWidth) {
            offsetX = bounds.right - rectWidth;
        }

        int rectHeight = (int) (viewHeight / getScale());
        offsetY = (bounds.bottom - rectHeight) / 2;
        if (offsetY < bounds.top) {
            offsetY = bounds.top;
        } else if (bounds.bottom < offsetY + rectHeight) {
            offsetY = bounds.bottom - rectHeight;
        }
    }

    public void draw(Canvas canvas) {
        // Holds this drawer's lock while reading scale and offsets; offsets are truncated to int
        // when building the source window.
        synchronized (this) {
            canvas.drawRGB(0, 0, 0);

            float scale = getScale();
            Rect clipRect = new Rect((int) offsetX, (int) offsetY, (int) (offsetX + canvas.getWidth() / scale),
                    (int) (offsetY + canvas.getHeight() / scale));
            Rect drawRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            drawRegion(canvas, clipRect, drawRect);
        }
    }

    boolean isRotatedQuarter() {
        return rotation == 270 || rotation == 90;
    }

    /**
     * Swaps width and height for 90 and 270 so callers see the image as displayed.
     */
    public int getRotatedWidth() {
        int result = image.getWidth();
        if (isRotatedQuarter()) {
            result = image.getHeight();
        }
        return result;
    }

    public int getRotatedHeight() {
        int result = image.getHeight();
        if (isRotatedQuarter()) {
            result = image.getWidth();
        }
        return result;
    }

    public float getScale() {
        return fitScale * zoom;
    }

    public int getOffsetX() {
        return (int) offsetX;
    }

    public int getOffsetY() {
        return (int) offsetY;
    }

    public NGestureDetector.OnGestureListener createGestureListener() {
        return new ImageDrawerGestureListener(this, this);
    }

    /**
     * (degree + 360) % 360 maps -90 to 270 and 450 to 90. fitScale is the larger of the width fit
     * and the height fit, where the height fit uses the view height minus halfBarHeight. The image
     * therefore fills the view in at least one direction, and the scale is then capped at 1. e.g.
     * a 720x1280 view, halfBarHeight 280 and a 2880x2000 rotated image give 0.25 and 0.5, so 0.5.
     */
    public ImageDrawer(Bitmap image, float viewWidth, float viewHeight, int degree, float halfBarHeight) {
        this.image = image;
        this.rotation = (degree + 360) % 360;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        float width = getRotatedWidth();
        float height = getRotatedHeight();

        fitScale = this.viewWidth / width;
        float expScale = (this.viewHeight - halfBarHeight) / height;
        if (fitScale < expScale) {
            fitScale = expScale;
        }
        if (1f < fitScale) {
            fitScale = 1f;
        }

        offsetY = 0;
        offsetX = 0;
        zoom = 1f;

        bounds = new RectF(0, 0, width, height);
    }

    /**
     * After this, image is null, so draw and the rotated-size getters must not be called.
     */
    public void recycle() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

}
