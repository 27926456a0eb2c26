/*
 * Sizes and draws the drag shadow of a menu item. onProvideShadowMetrics uses the given cell
 * width, or the view's own width when width is zero or less, together with the view's height.
 * onDrawShadow shifts the view so it sits centred in that width.
 */
package com.nhn.android.search.browser.menu.editor;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.nhn.android.search.browser.menu.common.MenuDraggable;

/**
 * Drag shadow of a menu item, as wide as one grid cell, with the touch point in its middle.
 */
public class MenuDragShadow extends View.DragShadowBuilder {

    private final int width;

    public MenuDragShadow(MenuDraggable item, int width) {
        super((View) item);
        this.width = width;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View view = getView();
        int w = width > 0 ? width : view.getWidth();
        // Both sides are kept at 1 or more, so a view not yet laid out still gives a non-empty
        // shadow.
        int h = Math.max(1, view.getHeight());
        outShadowSize.set(Math.max(1, w), h);
        outShadowTouchPoint.set(Math.max(1, w) / 2, h / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        canvas.save();
        if (width > 0 && view.getWidth() > 0) {
            // Example: a width of 200 and a 120 px view shift the drawing by 40 px, leaving equal
            // 40 px margins on each side.
            canvas.translate((width - view.getWidth()) / 2f, 0);
        }
        view.draw(canvas);
        canvas.restore();
    }
}
