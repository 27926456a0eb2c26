/*
 * Draws one sample gesture stroke, scaled to the view's measured size, that the style settings
 * screen recolors and resizes as its sliders move; the starting color resource and width 12 match
 * the default stored style.
 */
package com.nhn.android.search.lab.feature.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nhn.android.search.R;

public class GesturePreviewLayout extends FrameLayout {
    private int strokeColor;
    private float strokeWidth;

    public GesturePreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.strokeColor = this.getResources().getColor(R.color.gesture_stroke_green);
        this.strokeWidth = 12.0F;
    }

    public GesturePreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.strokeColor = this.getResources().getColor(R.color.gesture_stroke_green);
        this.strokeWidth = 12.0F;
    }

    public GesturePreviewLayout(Context context) {
        super(context);
        this.strokeColor = this.getResources().getColor(R.color.gesture_stroke_green);
        this.strokeWidth = 12.0F;
    }

    /**
     * Neither setter redraws; the caller invalidates afterwards, as the settings screen does.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Points sit 20 px inside the edges: a 200 by 101 view draws from (180,20) to (20,50) to
        // (180,81), the middle y rounding down by integer division.
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // A new Paint and Path are made on every draw.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeJoin(Join.ROUND);
        paint.setColor(this.strokeColor);
        paint.setStrokeWidth(this.strokeWidth);
        // Sample "back" gesture: a left-pointing chevron
        path.moveTo((float)(width - 20), 20.0F);
        path.lineTo(20.0F, (float)(height / 2));
        path.lineTo((float)(width - 20), (float)(height - 20));
        canvas.drawPath(path, paint);
    }
}
