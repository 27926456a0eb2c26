/*
 * A frame over the camera preview that holds a full-size GuideViewPanel child and sends touches to
 * a gesture detector. The detector is built on the first touch from the listener its source hands
 * out, then kept. Setting a new source drops the cached detector, and setTouchable(false) makes
 * the panel decline touches. The inner panel dims the space around a guide rectangle and outlines
 * it; freeze() makes it ignore updates until reset() or clear().
 */
package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nhn.android.baseui.NGestureDetector;

/**
 * Transparent panel over the camera preview. It draws the guide area (GuideViewPanel) and, while
 * touchable, feeds touches to the gesture listener that its source hands out.
 */
public class GestureDetectorPanel extends FrameLayout {

    public interface GestureListenerSource {
        NGestureDetector.OnGestureListener getGestureListener();
    }

    private final GuideViewPanel guideViewPanel;
    private GestureListenerSource listenerSource;
    private NGestureDetector detector;
    private boolean touchable = true;

    public GestureDetectorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        guideViewPanel = new GuideViewPanel(context);
        addView(guideViewPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public GuideViewPanel getGuideViewPanel() {
        return guideViewPanel;
    }

    /**
     * Clearing the detector makes the next touch build a new one from this source, so a new source
     * never reuses the old source's listener.
     */
    public void setGestureListener(GestureListenerSource source) {
        listenerSource = source;
        detector = null;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the event; on ACTION_DOWN this means the panel gets none of
        // that gesture's later events, which stay with the views below.
        if (!touchable || listenerSource == null) {
            return false;
        }
        if (detector == null) {
            NGestureDetector.OnGestureListener listener = listenerSource.getGestureListener();
            // No detector is cached here, so each touch asks the source again until it returns a
            // listener.
            if (listener == null) {
                return false;
            }
            detector = new NGestureDetector(getContext(), listener);
        }
        return detector.onTouchEvent(event);
    }

    /**
     * Dims everything outside the guide area and outlines it. A frozen panel keeps its area until
     * reset or cleared.
     */
    public static class GuideViewPanel extends View {
        private final Rect area = new Rect();
        private final Rect bounds = new Rect();
        private final Paint dimPaint = new Paint();
        private final Paint linePaint = new Paint();
        private boolean frozen = false;

        public GuideViewPanel(Context context) {
            super(context);
            dimPaint.setColor(0x99000000);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(3);
            linePaint.setColor(0xFFFFFFFF);
        }

        /** out: the whole panel area; crop: the guide area inside it; color 0 keeps the default dim. */
        public void setCropArea(Rect out, Rect crop, int color) {
            setGuideArea(out, crop, color, true);
        }

        public void setGuideRects(Rect out, Rect crop, int color) {
            setGuideArea(out, crop, color, true);
        }

        /**
         * color 0 leaves the dim color last set in place. Otherwise the RGB bits are kept and
         * alpha is forced to 0x99, so 0x123456 and 0xFF123456 both give 0x99123456. With outline
         * false the frame is still drawn, but with alpha 0.
         */
        public void setGuideArea(Rect out, Rect crop, int color, boolean outline) {
            // Calls made while frozen are dropped, not queued: after reset() the old area stays
            // until the next setGuideArea.
            if (frozen) {
                return;
            }
            bounds.set(out);
            area.set(crop);
            if (color != 0) {
                dimPaint.setColor((color & 0x00FFFFFF) | 0x99000000);
            }
            linePaint.setAlpha(outline ? 0xFF : 0);
            invalidate();
        }

        public void freeze() {
            frozen = true;
        }

        public void reset() {
            frozen = false;
            invalidate();
        }

        public void clear() {
            frozen = false;
            // An empty area makes onDraw skip all drawing, so the dim goes away as well.
            area.setEmpty();
            bounds.setEmpty();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (area.isEmpty()) {
                return;
            }
            // The top and bottom strips span the full width of bounds; the side strips cover only
            // the rows between them, so no pixel is dimmed twice. With bounds (0,0,100,200) and
            // area (20,50,80,150): top 0–100 by 0–50, bottom 0–100 by 150–200, left 0–20 by
            // 50–150, right 80–100 by 50–150.
            canvas.drawRect(bounds.left, bounds.top, bounds.right, area.top, dimPaint);
            canvas.drawRect(bounds.left, area.bottom, bounds.right, bounds.bottom, dimPaint);
            canvas.drawRect(bounds.left, area.top, area.left, area.bottom, dimPaint);
            canvas.drawRect(area.right, area.top, bounds.right, area.bottom, dimPaint);
            canvas.drawRect(area, linePaint);
        }
    }
}
