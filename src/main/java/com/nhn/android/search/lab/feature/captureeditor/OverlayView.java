/*
 * Keeps the editor's strokes in drawing order and paints them, with the crop dimming and handle
 * bars drawn on top. Callers drive each stroke through startStroke, moveStroke and endStroke.
 * prepareDrawing and undo bracket a session so that its strokes are kept or dropped as a group.
 * translate and scale move the strokes and crop rects together with the image, and the listener
 * hears whether any strokes exist after a stroke ends or the overlay is cleared.
 */
package com.nhn.android.search.lab.feature.captureeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer above the edited image: holds the brush/eraser strokes and, in crop mode, dims the parts
 * above and below the crop edges and draws their handles. Strokes and crop rects move and scale
 * together with the image.
 */
public class OverlayView extends View {
    /**
     * Read only in onDraw here; the dimming and handles show only while it is set and crop rects
     * exist.
     */
    boolean cropMode;

    private final List<DrawInfo> drawings = new ArrayList<DrawInfo>();
    /**
     * Index in drawings of the current session's first stroke; undo(false) drops everything from
     * this index on.
     */
    private int sessionStart;
    /**
     * The stroke being drawn, from startStroke until endStroke; it is null between strokes, so
     * moveStroke ignores stray moves.
     */
    private DrawInfo current;
    private int brushColor = Color.BLACK;
    private int brushWidth = 10;
    private int eraserWidth = 15;
    /**
     * Cleared whenever new crop rects are set; only setCropChanged sets it.
     */
    private boolean cropChanged;
    private EditorLayout.EditorListener listener;

    /**
     * The four rects are the caller's own objects, not copies, and translate and scale map them in
     * place, so the caller sees the moved edges too.
     */
    private RectF topRect;
    private RectF bottomRect;
    private RectF topHandleRect;
    private RectF bottomHandleRect;

    private final Paint dimPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by translate, scale and scalePaths; each resets it first, so no earlier transform
     * carries over.
     */
    private final Matrix work = new Matrix();

    public OverlayView(Context context) {
        super(context);
        // The eraser clears pixels of the stroke layer, which needs a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dimPaint.setColor(0x99000000);
        handlePaint.setColor(0xFF00C73C);
    }

    public void setListener(EditorLayout.EditorListener listener) {
        this.listener = listener;
    }

    public void setCropRects(RectF top, RectF bottom, RectF topHandle, RectF bottomHandle) {
        topRect = top;
        bottomRect = bottom;
        topHandleRect = topHandle;
        bottomHandleRect = bottomHandle;
        cropChanged = false;
    }

    void setCropChanged(boolean changed) {
        cropChanged = changed;
    }

    public boolean isCropChanged() {
        return cropChanged;
    }

    public void setBrushColor(int color) {
        brushColor = color;
    }

    public void setBrushWidth(int width) {
        brushWidth = width;
    }

    public void setEraserWidth(int width) {
        eraserWidth = width;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Shifts the strokes and crop rects by the image's offset; for example, dx 20 moves every
     * stroke and both crop edges 20 pixels right.
     */
    public void translate(float dx, float dy) {
        work.reset();
        work.setTranslate(dx, dy);
        apply(work, true);
    }

    public void scale(float f, float px, float py) {
        work.reset();
        work.setScale(f, f, px, py);
        apply(work, true);
    }

    /**
     * Maps the strokes into pathUnscaled only; the displayed strokes stay as they are.
     */
    public void scalePaths(float f, float px, float py) {
        work.reset();
        work.setScale(f, f, px, py);
        for (DrawInfo info : drawings) {
            // pathUnscaled is rebuilt from the displayed path; DrawInfo copies the path only at
            // its first point, so a stroke's later points reach pathUnscaled only here.
            info.updateUnscaled(work);
        }
    }

    private void apply(Matrix m, boolean rects) {
        for (DrawInfo info : drawings) {
            info.transform(m);
        }
        // Only topRect is tested because setCropRects sets all four together.
        if (rects && topRect != null) {
            m.mapRect(topRect);
            m.mapRect(bottomRect);
            m.mapRect(topHandleRect);
            m.mapRect(bottomHandleRect);
        }
    }

    /** Marks where the strokes of this drawing session start. */
    public void prepareDrawing() {
        sessionStart = drawings.size();
    }

    /**
     * commit true keeps this session's strokes; false drops them. Returns whether any stroke is
     * left.
     */
    public boolean undo(boolean commit) {
        // Example: three strokes before prepareDrawing plus two drawn since make five. undo(false)
        // removes the last two and returns true; undo(true) keeps all five and starts the next
        // session at index five.
        if (!commit) {
            while (drawings.size() > sessionStart) {
                drawings.remove(drawings.size() - 1);
            }
        }
        sessionStart = drawings.size();
        invalidate();
        return !drawings.isEmpty();
    }

    /**
     * Unlike undo, clear tells the listener right away that no stroke remains.
     */
    public void clear() {
        drawings.clear();
        sessionStart = 0;
        invalidate();
        if (listener != null) {
            listener.onDrawingChanged(false);
        }
    }

    public List<DrawInfo> getDrawingInfoList() {
        // The live list, not a copy, so changes made through it show on the next draw.
        return drawings;
    }

    void startStroke(float x, float y, boolean erase) {
        // Each stroke gets its own paint, so later changes of colour or width leave earlier
        // strokes as they were drawn.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (erase) {
            paint.setStrokeWidth(eraserWidth);
            // CLEAR wipes what earlier strokes painted under this path in the overlay's layer; the
            // overlay never draws the image, so the eraser cannot remove it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(brushWidth);
            paint.setColor(brushColor);
        }
        Path path = new Path();
        path.moveTo(x, y);
        current = new DrawInfo(path, paint);
        // The stroke joins the list at once, so it is drawn while the finger moves, before
        // endStroke.
        drawings.add(current);
        invalidate();
    }

    void moveStroke(float x, float y) {
        if (current != null) {
            current.path.lineTo(x, y);
            invalidate();
        }
    }

    void endStroke() {
        // Only a stroke in progress notifies the listener; a second endStroke does nothing.
        if (current != null) {
            current = null;
            if (listener != null) {
                listener.onDrawingChanged(true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are drawn in list order, so an eraser stroke clears only strokes added before
        // it.
        for (DrawInfo info : drawings) {
            canvas.drawPath(info.path, info.paint);
        }
        if (cropMode && topRect != null) {
            // Dims the full width above the top edge and below the bottom edge; the band between
            // them stays clear.
            canvas.drawRect(0, 0, getWidth(), topRect.bottom, dimPaint);
            canvas.drawRect(0, bottomRect.top, getWidth(), getHeight(), dimPaint);
            // Each handle bar spans 3dp on either side of its edge: at density 2.0, h is 6 pixels
            // and the bar is 12 pixels tall.
            float h = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(topRect.left, topRect.bottom - h, topRect.right, topRect.bottom + h, handlePaint);
            canvas.drawRect(bottomRect.left, bottomRect.top - h, bottomRect.right, bottomRect.top + h, handlePaint);
        }
    }
}
