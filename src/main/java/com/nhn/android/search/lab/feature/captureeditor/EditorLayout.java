/*
 * Hosts the capture editor's image and overlay views, and turns touches into vertical scrolling,
 * pinch zoom, crop-edge dragging and brush or eraser strokes. One Matrix, handed to
 * EditorImageView together with the bitmap, holds the image transform. Every scroll and zoom
 * applies the same change to that matrix and to OverlayView so strokes and crop rects stay
 * aligned, then redraws both. Sizes exist only after layout, so onWindowFocusChanged computes
 * scales and crop rects once; setBitmap must come first, and touches are ignored until then.
 */
package com.nhn.android.search.lab.feature.captureeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.multimedia.image.GraphicsUtil;

import java.util.Iterator;
import java.util.List;

public class EditorLayout extends RelativeLayout {
    private Context context;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Mode mode;
    private EditorListener listener;
    private ModeListener modeListener;
    private EditorImageView imageView;
    private OverlayView overlayView;
    private Bitmap originalBitmap;
    private Bitmap croppedBitmap;
    /**
     * Vertical margin kept above and below the image by clampVertical: cropPadding in crop mode, 0
     * otherwise.
     */
    private float topOffset;
    private float viewWidth;
    private float viewHeight;
    private float imageWidth;
    /**
     * fitScale shows the whole image height (or full width if that is smaller); widthScale fills
     * the view width. Both shrink by cropScaleFactor while in crop mode.
     */
    private float fitScale;
    private float widthScale;
    private float minScale;
    private float maxScale;
    private State state;
    private int screenOffsetY;
    private RectF topRect;
    private RectF bottomRect;
    private RectF topHandleRect;
    private RectF bottomHandleRect;
    /**
     * Below this fitScale the image view uses a software layer instead of a hardware one.
     */
    private final float layerThreshold;
    private final float minZoomFactor;
    private final float maxZoomFactor;
    private final float cropScaleFactor;
    private final int handleSize;
    private final int cropMinHeight;
    private final int cropPadding;
    private Matrix matrix;
    /**
     * Current image scale, tracked beside the matrix so zoomBy can clamp it without reading the
     * matrix back.
     */
    private float scale;
    /**
     * Scratch buffer for Matrix.getValues; index 4 is the Y scale and index 5 the Y translation.
     */
    private float[] matrixValues;

    public EditorLayout(Context c) {
        super(c);
        // setMode undoes cropScaleFactor with the literal 1.0526316F; change them together.
        this.layerThreshold = 0.5F;
        this.minZoomFactor = 0.75F;
        this.maxZoomFactor = 1.25F;
        this.cropScaleFactor = 0.95F;
        this.handleSize = ScreenInfo.dp2px(18.0F);
        this.cropMinHeight = ScreenInfo.dp2px(20.0F);
        this.cropPadding = ScreenInfo.dp2px(10.0F);
        this.matrix = new Matrix();
        this.scale = 1.0F;
        this.matrixValues = new float[9];
        this.init(c);
    }

    public EditorLayout(Context c, AttributeSet attr) {
        super(c, attr);
        this.layerThreshold = 0.5F;
        this.minZoomFactor = 0.75F;
        this.maxZoomFactor = 1.25F;
        this.cropScaleFactor = 0.95F;
        this.handleSize = ScreenInfo.dp2px(18.0F);
        this.cropMinHeight = ScreenInfo.dp2px(20.0F);
        this.cropPadding = ScreenInfo.dp2px(10.0F);
        this.matrix = new Matrix();
        this.scale = 1.0F;
        this.matrixValues = new float[9];
        this.init(c);
    }

    public EditorLayout(Context c, AttributeSet attr, int defStyleAttr) {
        super(c, attr, defStyleAttr);
        this.layerThreshold = 0.5F;
        this.minZoomFactor = 0.75F;
        this.maxZoomFactor = 1.25F;
        this.cropScaleFactor = 0.95F;
        this.handleSize = ScreenInfo.dp2px(18.0F);
        this.cropMinHeight = ScreenInfo.dp2px(20.0F);
        this.cropPadding = ScreenInfo.dp2px(10.0F);
        this.matrix = new Matrix();
        this.scale = 1.0F;
        this.matrixValues = new float[9];
        this.init(c);
    }

    private void scrollVertical(float f) {
        // A zero delta returns early, so a no-op scroll triggers no redraw.
        if (f != 0.0F) {
            this.matrix.postTranslate(0.0F, f);
            this.overlayView.translate(0.0F, f);
            this.redraw();
        }

    }

    private void init(Context context) {
        this.context = context;
        this.imageView = new EditorImageView(context);
        this.overlayView = new OverlayView(context);
        this.addView(this.imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(this.overlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setClickable(true);
        this.setOnTouchListener(new TouchListener());
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.setState(State.NONE);
        this.setMode(Mode.VIEW);
    }

    private void zoomBy(float f) {
        // Clamps the resulting scale to [minScale, maxScale] and recomputes the applied factor.
        // Example: scale 1.8, f 1.2 and maxScale 1.875 give 2.16, so scale becomes 1.875 and f
        // becomes 1.875 / 1.8 ≈ 1.042.
        if (f != 1.0F) {
            float prev = this.scale;
            this.scale *= f;
            if (this.scale > this.maxScale) {
                this.scale = this.maxScale;
                f = this.maxScale / prev;
            } else if (this.scale < this.minScale) {
                this.scale = this.minScale;
                f = this.minScale / prev;
            }

            // Zooms about the view centre; the overlay gets the same factor and pivot so its paths
            // and rects follow the image.
            this.matrix.postScale(f, f, this.viewWidth / 2.0F, this.viewHeight / 2.0F);
            this.overlayView.scale(f, this.viewWidth / 2.0F, this.viewHeight / 2.0F);
            this.redraw();
        }

    }

    private void updateScales(boolean init) {
        // Uses the cropped bitmap's height once a crop has been applied, since that is what is
        // shown.
        float imgHeight = this.croppedBitmap == null ? (float)this.originalBitmap.getHeight() : (float)this.croppedBitmap.getHeight();
        // Example: a 1080x1920 view and a 720x4000 image give widthScale 1.5. Since 720*1920 <
        // 4000*1080 the image is relatively taller, so fitScale = 1920/4000 = 0.48, minScale 0.36
        // and maxScale 1.875. That is below layerThreshold, so the software layer is chosen.
        this.widthScale = (this.viewWidth / this.imageWidth) * (init ? 1.0F : this.cropScaleFactor);
        if (this.imageWidth * this.viewHeight < imgHeight * this.viewWidth) {
            this.fitScale = (this.viewHeight / imgHeight) * (init ? 1.0F : this.cropScaleFactor);
        } else {
            this.fitScale = this.widthScale;
        }

        this.minScale = this.minZoomFactor * this.fitScale;
        this.maxScale = this.maxZoomFactor * this.widthScale;
        // Only the first call resets scale; later calls after a crop keep the current zoom and
        // move only the limits.
        if (init) {
            this.scale = this.fitScale;
        }

        if (this.fitScale < this.layerThreshold) {
            this.imageView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        } else {
            this.imageView.setLayerType(LAYER_TYPE_HARDWARE, null);
        }

    }

    private void clampVertical() {
        this.matrix.getValues(this.matrixValues);
        float top = this.matrixValues[5];
        float bottom = top + this.matrixValues[4] * (float)(this.croppedBitmap == null ? this.originalBitmap.getHeight() : this.croppedBitmap.getHeight());
        // At fit scale, or when a gap shows above the image, the top snaps to topOffset. Otherwise
        // a gap below is closed. Example: topOffset 0, view height 1920, top -600 and a 2400 px
        // tall image give bottom 1800, so it scrolls down by 120.
        if (this.fitScale == this.scale || this.matrixValues[5] > this.topOffset) {
            this.scrollVertical(this.topOffset - this.matrixValues[5]);
        } else if (bottom < this.viewHeight - this.topOffset) {
            this.scrollVertical(this.viewHeight - this.topOffset - bottom);
        }

    }

    private void redraw() {
        this.imageView.invalidate();
        this.overlayView.refresh();
    }

    public void showViewMode() {
        this.setState(State.NONE);
        this.setMode(Mode.VIEW);
        this.fitToScreen();
    }

    public boolean undo(boolean drawing) {
        return this.overlayView.undo(drawing);
    }

    public void startCrop() {
        // The fit-to-screen below uses the crop-shrunken scales that setMode has just applied.
        this.setState(State.NONE);
        this.setMode(Mode.CROP);
        this.fitToScreen();
        // Reports a crop edited in an earlier crop session straight away, so the listener sees it
        // on re-entry.
        if (this.overlayView.isCropChanged()) {
            this.listener.onCropChanged(true);
        }

    }

    public void startDrawing() {
        this.setState(State.NONE);
        this.setMode(Mode.DRAW);
        this.fitWidth();
        this.overlayView.prepareDrawing();
    }

    public boolean isCropMode() {
        return this.mode == Mode.CROP;
    }

    public boolean isDrawMode() {
        return this.mode == Mode.DRAW;
    }

    public void fitWidth() {
        this.zoomBy(this.widthScale / this.scale);
        if (this.mode == Mode.CROP) {
            // In crop mode, brings the top crop edge to cropPadding from the view top, then clamps
            // so no gap appears.
            this.scrollVertical((float)this.cropPadding - this.topRect.bottom);
            this.clampVertical();
        }

    }

    public void fitToScreen() {
        this.zoomBy(this.fitScale / this.scale);
        this.clampVertical();
    }

    public void clearDrawings() {
        this.overlayView.clear();
    }

    public void applyCrop() {
        this.matrix.getValues(this.matrixValues);
        // Moves the image top to y = 0 before reading the crop rects as offsets from the image
        // top.
        this.scrollVertical(-this.matrixValues[5]);
        float height = this.bottomRect.top - this.topRect.bottom;
        Bitmap src = this.croppedBitmap == null ? this.originalBitmap : this.croppedBitmap;
        // Source rows are the rect positions divided by scale. Example: scale 0.5, topRect.bottom
        // 100 and height 600 keep rows 200 to 1399 across the full image width.
        this.croppedBitmap = Bitmap.createBitmap(src, 0, (int)(this.topRect.bottom / this.scale), (int)this.imageWidth, (int)(height / this.scale));
        this.imageView.setCroppedBitmap(this.croppedBitmap);
        this.overlayView.translate(0.0F, -this.topRect.bottom);
        // The crop edges reset to the new bitmap's top (0) and bottom (height), with each handle
        // centred on its edge.
        this.topRect.set(this.topRect.left, 0.0F, this.topRect.right, 0.0F);
        this.bottomRect.set(this.bottomRect.left, height, this.bottomRect.right, height);
        this.topHandleRect.set(this.topRect.left, -this.handleSize, this.topRect.right, this.handleSize);
        this.bottomHandleRect.set(this.bottomRect.left, height - this.handleSize, this.bottomRect.right, height + this.handleSize);
        // false applies cropScaleFactor again, since this runs while still in crop mode.
        this.updateScales(false);
    }

    public boolean saveImage() {
        if (this.originalBitmap == null) {
            return false;
        } else {
            Bitmap dstBitmap;
            // Stays false for an uncropped image with no strokes; then nothing is written and true
            // is returned.
            boolean needsSave = false;
            if (this.croppedBitmap == null) {
                dstBitmap = Bitmap.createBitmap((int)this.imageWidth, this.originalBitmap.getHeight(), Config.ARGB_8888);
            } else {
                needsSave = true;
                // Once cropped, only croppedBitmap is drawn below.
                this.originalBitmap.recycle();
                dstBitmap = Bitmap.createBitmap((int)this.imageWidth, this.croppedBitmap.getHeight(), Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(dstBitmap);
            Bitmap bitmap = this.croppedBitmap == null ? this.originalBitmap : this.croppedBitmap;
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            List drawingInfoList = this.overlayView.getDrawingInfoList();
            if (drawingInfoList.size() > 0) {
                needsSave = true;
                canvas.saveLayer(0.0F, 0.0F, (float)canvas.getWidth(), (float)canvas.getHeight(), null, 4);
                // Moves the overlay so the image's top-left corner becomes the origin, then scales
                // the paths by 1/scale from view pixels to bitmap pixels.
                float shiftX = this.topRect.left;
                float shiftY = this.topRect.top;
                this.overlayView.translate(-shiftX, -shiftY);
                this.overlayView.scalePaths(1.0F / this.scale, 0.0F, 0.0F);
                Iterator it = drawingInfoList.iterator();

                while(it.hasNext()) {
                    DrawInfo drawInfo = (DrawInfo)it.next();
                    canvas.drawPath(drawInfo.pathUnscaled, drawInfo.paint);
                }

                // Returns the overlay to view coordinates so it stays aligned with the image.
                this.overlayView.translate(shiftX, shiftY);

                canvas.restore();
            }

            boolean result = true;
            if (needsSave) {
                // Saves as "NSCE" plus the current millis with a .jpg name; success means addImage
                // returned non-null.
                result = null != GraphicsUtil.addImage(this.context.getContentResolver(), "NSCE" + System.currentTimeMillis() + ".jpg", dstBitmap);
            }

            // The composed bitmap is recycled whether or not saving succeeded.
            dstBitmap.recycle();
            return result;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once: viewWidth stays 0 until the first focus change after setBitmap, when the view
        // has its measured size.
        if (this.viewWidth == 0.0F && this.originalBitmap != null) {
            this.viewWidth = (float)this.getWidth();
            this.viewHeight = (float)this.getHeight();
            this.imageWidth = (float)this.originalBitmap.getWidth();
            this.updateScales(true);
            this.matrix.postScale(this.fitScale, this.fitScale);
            // Scales the image to fitScale and centres it horizontally at the top of the view.
            this.matrix.postTranslate((this.viewWidth - this.imageWidth * this.fitScale) / 2.0F, 0.0F);
            // The crop edges start as zero-height rects on the image's top and bottom; each handle
            // rect spans handleSize above and below its edge.
            this.topRect = new RectF((this.viewWidth - this.imageWidth * this.fitScale) / 2.0F, 0.0F, (this.viewWidth + this.imageWidth * this.fitScale) / 2.0F, 0.0F);
            this.bottomRect = new RectF((this.viewWidth - this.imageWidth * this.fitScale) / 2.0F, (float)this.originalBitmap.getHeight() * this.fitScale, (this.viewWidth + this.imageWidth * this.fitScale) / 2.0F, (float)this.originalBitmap.getHeight() * this.fitScale);
            this.topHandleRect = new RectF(this.topRect.left, (float)(-this.handleSize), this.topRect.right, (float)this.handleSize);
            this.bottomHandleRect = new RectF(this.bottomRect.left, this.bottomRect.top - (float)this.handleSize, this.bottomRect.right, this.bottomRect.top + (float)this.handleSize);
            this.overlayView.setCropRects(this.topRect, this.bottomRect, this.topHandleRect, this.bottomHandleRect);
            this.redraw();
            int[] position = new int[2];
            this.getLocationOnScreen(position);
            this.screenOffsetY = position[1];
        }

    }

    public void setBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        this.imageView.setImage(bitmap, this.matrix);
    }

    public void setBrushColor(int color) {
        this.overlayView.setBrushColor(color);
    }

    public void setBrushWidth(int width) {
        this.overlayView.setBrushWidth(width);
    }

    public void setEraserWidth(int width) {
        this.overlayView.setEraserWidth(width);
    }

    public void setListener(EditorListener l) {
        this.listener = l;
        this.overlayView.setListener(l);
    }

    public void setMode(Mode newMode) {
        // The mode listener is told on every call, even when the mode does not change.
        if (this.modeListener != null) {
            this.modeListener.onModeChanged();
        }

        if (this.mode != newMode) {
            if (newMode == Mode.CROP) {
                // Entering crop mode adds a cropPadding margin and shrinks both scales by
                // cropScaleFactor so the crop edges have room on screen.
                this.topOffset = (float)this.cropPadding;
                this.fitScale *= this.cropScaleFactor;
                this.widthScale *= this.cropScaleFactor;
                this.overlayView.cropMode = true;
                this.overlayView.invalidate();
            } else if (this.mode == Mode.CROP) {
                this.topOffset = 0.0F;
                // reverts the 0.95 shrink applied when entering crop mode
                this.fitScale *= 1.0526316F;
                this.widthScale *= 1.0526316F;
                this.overlayView.cropMode = false;
                this.overlayView.invalidate();
            }

            this.mode = newMode;
        }

    }

    public void setState(State newState) {
        this.state = newState;
    }

    public enum State {
        NONE,
        DRAG,
        ZOOM,
        FLING,
        CROP_AREA,
        BRUSH,
        ERASE
    }

    public interface EditorListener {
        void onCropChanged(boolean changed);

        void onDrawingChanged(boolean changed);
    }

    public enum Mode {
        VIEW,
        CROP,
        DRAW
    }

    public interface ModeListener {
        void onModeChanged();
    }

    /**
     * One finger drags the image up and down, drags a crop edge by its handle in crop mode, or
     * draws with the brush or eraser tool in draw mode; two fingers go to the scale detector.
     */
    private class TouchListener implements OnTouchListener {
        private float lastY;
        private RectF dragHandle;

        @Override
        public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
            // Before setBitmap and the first layout pass, touches are left to the default
            // handling.
            if (originalBitmap == null || topRect == null) {
                return false;
            }
            // Both detectors see every event, so pinches and double taps work alongside the
            // single-finger handling below.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            float x = event.getX();
            float y = event.getY();
            boolean drawing = mode == Mode.DRAW && (state == State.BRUSH || state == State.ERASE);
            switch (event.getActionMasked()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    lastY = y;
                    dragHandle = null;
                    if (mode == Mode.CROP) {
                        // The top handle is tested first, so it wins where the two handles
                        // overlap.
                        if (topHandleRect.contains(x, y)) {
                            dragHandle = topHandleRect;
                        } else if (bottomHandleRect.contains(x, y)) {
                            dragHandle = bottomHandleRect;
                        }
                    } else if (drawing) {
                        overlayView.startStroke(x, y, state == State.ERASE);
                    }
                    break;
                case android.view.MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger ends the current stroke so the pinch does not draw.
                    if (drawing) {
                        overlayView.endStroke();
                    }
                    break;
                case android.view.MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                        // During multi-touch only lastY is updated, so the next one-finger move
                        // does not jump.
                        lastY = y;
                        break;
                    }
                    if (dragHandle == topHandleRect) {
                        // The top edge stays between the image top and cropMinHeight above the
                        // bottom edge. Example: bottom edge at 800 and cropMinHeight 40 px cap it
                        // at 760.
                        float edge = Math.max(topRect.top, Math.min(y, bottomRect.top - cropMinHeight));
                        topRect.bottom = edge;
                        // Keeps the handle centred on the dragged edge.
                        topHandleRect.offsetTo(topHandleRect.left, edge - handleSize);
                        overlayView.setCropChanged(true);
                        overlayView.refresh();
                    } else if (dragHandle == bottomHandleRect) {
                        float edge = Math.min(bottomRect.bottom, Math.max(y, topRect.bottom + cropMinHeight));
                        bottomRect.top = edge;
                        bottomHandleRect.offsetTo(bottomHandleRect.left, edge - handleSize);
                        overlayView.setCropChanged(true);
                        overlayView.refresh();
                    } else if (drawing) {
                        overlayView.moveStroke(x, y);
                    } else {
                        scrollVertical(y - lastY);
                    }
                    lastY = y;
                    break;
                case android.view.MotionEvent.ACTION_UP:
                case android.view.MotionEvent.ACTION_CANCEL:
                    // The listener is told at the end of a handle drag, not on each move.
                    if (dragHandle != null) {
                        if (listener != null) {
                            listener.onCropChanged(overlayView.isCropChanged());
                        }
                        dragHandle = null;
                    } else if (drawing) {
                        overlayView.endStroke();
                    } else {
                        // After a plain drag, the image snaps back inside the allowed vertical
                        // margins.
                        clampVertical();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Pinching can leave gaps above or below the image; they are closed once the gesture
            // ends.
            clampVertical();
        }
    }

    /**
     * A double tap switches between the full-width and the fit-to-screen scale.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(android.view.MotionEvent e) {
            // Ignored while a brush or eraser tool is active in draw mode, so taps draw instead of
            // zooming.
            if (mode == Mode.DRAW && state != State.NONE) {
                return false;
            }
            // Compares with a tolerance because scale is a float product of zoom factors.
            if (Math.abs(scale - widthScale) < 0.0001F) {
                fitToScreen();
            } else {
                fitWidth();
            }
            return true;
        }
    }
}
