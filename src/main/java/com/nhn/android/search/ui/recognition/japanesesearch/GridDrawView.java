/*
 * Draws evenly spaced translucent lines across its whole area; configure chooses the directions
 * and the spacing, converts the spacing from dp to pixels and asks for a redraw.
 */
package com.nhn.android.search.ui.recognition.japanesesearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nhn.android.baseui.ScreenInfo;

/**
 * Guide grid over the camera preview: vertical and/or horizontal lines, spaced by a cell size
 * given in dp.
 */
public class GridDrawView extends View {
    private final Paint paint = new Paint();
    private boolean vertical;
    private boolean horizontal;
    private int cellWidth;
    private int cellHeight;

    public GridDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        paint.setStrokeWidth(1);
    }

    public void configure(boolean vertical, boolean horizontal, int cellWidthDp, int cellHeightDp) {
        this.vertical = vertical;
        this.horizontal = horizontal;
        // Kept in pixels so onDraw needs no conversion; a size that comes out as 0 or less turns
        // that direction off.
        this.cellWidth = ScreenInfo.dp2px(cellWidthDp);
        this.cellHeight = ScreenInfo.dp2px(cellHeightDp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (vertical && cellWidth > 0) {
            // Lines start one cell in from the edge and stop before the far edge, e.g. a width of
            // 300 and a cell of 100 draw lines only at 100 and 200.
            for (int x = cellWidth; x < getWidth(); x += cellWidth) {
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
        }
        if (horizontal && cellHeight > 0) {
            for (int y = cellHeight; y < getHeight(); y += cellHeight) {
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
        }
    }
}
