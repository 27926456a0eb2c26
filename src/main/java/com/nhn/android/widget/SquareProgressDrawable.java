/*
 * Paints three filled squares whose sizes follow the scale the bar reports for each, centered as a
 * group inside the current draw size. The natural size is five square widths by one square high,
 * with squares in slots 0, 2 and 4. setDrawSize can enlarge the area while the group stays
 * centered.
 */
package com.nhn.android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Three squares in a row, each drawn at the size that its scale in the bar (0..1) gives it, so
 * they pulse as the bar's animators run. Squares are squareSize wide with one square of space
 * between them.
 */
public class SquareProgressDrawable extends Drawable {

    private final NaverSquareProgressBar bar;
    private final int squareSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int drawWidth;
    private int drawHeight;

    public SquareProgressDrawable(NaverSquareProgressBar bar, int squareSize, int color) {
        this.bar = bar;
        this.squareSize = squareSize;
        paint.setColor(color);
        drawWidth = getDefaultWidth();
        drawHeight = getDefaultHeight();
    }

    public int getDefaultWidth() {
        return squareSize * 5;
    }

    public int getDefaultHeight() {
        return squareSize;
    }

    /**
     * Does not call invalidateSelf; the new size shows at the next draw.
     */
    public void setDrawSize(int width, int height) {
        drawWidth = width;
        drawHeight = height;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: squareSize 10 and drawWidth 70 give left 10, so the square centers fall at 15,
        // 35 and 55.
        float left = (drawWidth - getDefaultWidth()) / 2f;
        float centerY = drawHeight / 2f;
        for (int i = 0; i < 3; i++) {
            // A scale of 0.5 draws a 5 px square from a size of 10, and a zero scale draws
            // nothing.
            float half = squareSize * bar.getScale(i) / 2f;
            float centerX = left + squareSize * (2 * i) + squareSize / 2f;
            if (half > 0) {
                canvas.drawRect(centerX - half, centerY - half, centerX + half, centerY + half, paint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return drawWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because most of the bounds stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
