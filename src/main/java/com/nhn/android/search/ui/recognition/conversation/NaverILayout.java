/*
 * Lets touches pass to its children until a vertical drag starts on one of them, then takes over
 * the gesture and moves that child through its translation. onInterceptTouchEvent picks the child
 * and decides when to take over; onTouchEvent then drags it until the gesture ends. The two share
 * the dragged child, the last Y and the moved flag.
 */
package com.nhn.android.search.ui.recognition.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen holder of the floating conversation button. Once repositioning is enabled, the
 * button can be dragged up and down, kept between the top and bottom margins.
 */
public class NaverILayout extends FrameLayout {
    private int topMargin = 0;
    private int bottomMargin = 0;
    private boolean repositioning = false;
    private View dragged;
    private float lastY;
    private boolean moved;

    public NaverILayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void enableRepositioning() {
        repositioning = true;
    }

    /**
     * Walks the children from last to first, the top of the drawing order, and returns the first
     * visible one whose bounds, translation included, contain the point, or null.
     */
    private View childAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getX() && x < child.getX() + child.getWidth()
                    && y >= child.getY() && y < child.getY() + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!repositioning) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is never intercepted, so a plain tap still reaches the child's click; only
                // the hit child and the starting Y are remembered.
                dragged = childAt(ev.getX(), ev.getY());
                lastY = ev.getY();
                moved = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // lastY is not updated here, so the 10 px threshold is measured from the down
                // point; once it is passed, the rest of the gesture goes to onTouchEvent.
                if (dragged != null && Math.abs(ev.getY() - lastY) > 10) {
                    moved = true;
                }
                return moved;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragged == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The new top is clamped to the margins, e.g. height 1000, bottomMargin 100 and
                // child height 150 give a max of 750; a child at 740 moved 30 down stops at 750,
                // so its translation grows by 10.
                float top = dragged.getY() + ev.getY() - lastY;
                float min = topMargin;
                float max = getHeight() - bottomMargin - dragged.getHeight();
                top = Math.max(min, Math.min(max, top));
                dragged.setTranslationY(dragged.getTranslationY() + top - dragged.getY());
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel ends the drag; the next down picks the child again.
                dragged = null;
                return true;
            default:
                return true;
        }
    }
}
