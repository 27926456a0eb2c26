package com.naver.voicewriter.ui.specific;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from a start to a target percent while recording time runs out.
 */
public class UiCountdownRing extends View {
    /**
     * Time for the ring to go from 0 to 100 percent.
     */
    private static final long FULL_DURATION_MILLIS = 60000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percent;
    private ValueAnimator animator;

    public UiCountdownRing(Context context) {
        super(context);
        init();
    }

    public UiCountdownRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UiCountdownRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * Fills from startPercent to targetPercent; the time taken is the share of a full minute that
     * the two percents span. Equal percents just show the ring at that fill.
     */
    public void start(int startPercent, int targetPercent) {
        stop();
        percent = startPercent;
        invalidate();
        if (targetPercent == startPercent) {
            return;
        }
        animator = ValueAnimator.ofFloat(startPercent, targetPercent);
        animator.setDuration(FULL_DURATION_MILLIS * Math.abs(targetPercent - startPercent) / 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops filling and keeps the current fill.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, 360 * percent / 100, false, paint);
    }
}
