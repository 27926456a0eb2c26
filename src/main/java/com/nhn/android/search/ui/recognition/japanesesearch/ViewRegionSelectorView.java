/*
 * Keeps the selected region and the movable area as rectangles in view pixels, draws the region as
 * a green outline and moves it with touch drags. setRegion and every drag step redraw the view and
 * notify the listener.
 */
package com.nhn.android.search.ui.recognition.japanesesearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Frame over the captured image that marks the region to recognise. While touchable it can be
 * dragged, kept inside the movable area; every change goes to the listener.
 */
public class ViewRegionSelectorView extends View {
    /** Half the initial region size, in dp. */
    public static final int REGION_WIDTH = 100;
    public static final int REGION_HEIGHT = 25;

    public interface OnRegionChangedListener {
        void onRegionChanged(Rect region);
    }

    /**
     * Passed to the listener as this same object, so a listener that keeps it sees later moves
     * change it.
     */
    private final Rect region = new Rect();
    /**
     * Empty means no limit; setting it does not pull an existing region back inside.
     */
    private final Rect movableArea = new Rect();
    private final Paint paint = new Paint();
    private OnRegionChangedListener listener;
    private boolean touchable = true;
    private float lastX;
    private float lastY;

    public ViewRegionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.rgb(0x00, 0xC7, 0x3C));
    }

    public void setListener(OnRegionChangedListener listener) {
        this.listener = listener;
    }

    public void setMovableArea(int left, int top, int right, int bottom) {
        movableArea.set(left, top, right, bottom);
    }

    public void setRegion(int left, int top, int right, int bottom) {
        region.set(left, top, right, bottom);
        changed();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offsets are truncated to whole pixels and only that much is added to lastX and
                // lastY, so fractions build up: from 10, a move to 10.7 gives 0, then 11.2 gives
                // 1.
                int dx = (int) (event.getX() - lastX);
                int dy = (int) (event.getY() - lastY);
                lastX += dx;
                lastY += dy;
                region.offset(dx, dy);
                if (!movableArea.isEmpty()) {
                    // Pushes the region back inside the area, e.g. with an area right edge of 500
                    // and a region at 480 to 560 after the drag, the shift is 0 minus 60 and the
                    // region ends at 420 to 500.
                    region.offset(Math.max(0, movableArea.left - region.left) - Math.max(0, region.right - movableArea.right),
                            Math.max(0, movableArea.top - region.top) - Math.max(0, region.bottom - movableArea.bottom));
                }
                changed();
                return true;
        }
        // All other events are consumed too while touchable, so the view keeps receiving the whole
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(region, paint);
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onRegionChanged(region);
        }
    }
}
