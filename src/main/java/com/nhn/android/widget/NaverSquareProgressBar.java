/*
 * Indeterminate progress bar whose drawable is redrawn from three scale values, one per animated
 * element, each driven by its own repeating ValueAnimator. The animators start on the first attach
 * or layout pass and are cancelled and discarded on detach, and the started flag keeps only one
 * set alive at a time. onMeasure picks a size from the measure spec and the drawable's default
 * size, then passes it to the drawable before recording it.
 */
package com.nhn.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class NaverSquareProgressBar extends ProgressBar {


    private SquareProgressDrawable drawable;


    public NaverSquareProgressBar(Context context) {
        this(context, null);
    }

    public NaverSquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private int dpToPx(float dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void init(Context context, AttributeSet attrs) {
        // The drawable gets a 5 dp value converted to pixels and an opaque ARGB colour, which
        // setProgressColor can replace later.
        drawable = new SquareProgressDrawable(this, dpToPx(5), 0xFF00C73C);
        setIndeterminateDrawable(drawable);
        setIndeterminate(true);
    }

    /**
     * Indexed 0 to 2, matching the three animators; getScale with any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private float[] scales = {0.0f, 0.0f, 0.0f};

    float getScale(int index) {
        return scales[index];
    }


    private class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private int index;

        public ScaleUpdateListener(int index) {
            this.index = index;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            scales[index] = (float) animation.getAnimatedValue();
            // Invalidating the drawable makes it redraw with the new value on the next frame.
            drawable.invalidateSelf();
        }
    }

    private void startAnimations() {
        int[] starts = {56, 160, 250};
        for (int i = 0; i < 3; i++) {
            // Six evenly spaced keyframes over 870 ms under a linear interpolator give five 174 ms
            // steps: a rise from 0 to 1, a hold at 1 for 348 ms, a fall to 0, then a rest at 0 for
            // 174 ms.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(870);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // Start delays of 56, 160 and 250 ms stagger the three scales; the delay applies only
            // before the first cycle, and equal durations keep the offsets fixed across repeats.
            valueAnimator.setStartDelay(starts[i]);
            valueAnimator.addUpdateListener(new ScaleUpdateListener(i));
            animators.add(valueAnimator);
            valueAnimator.start();
        }
    }

    private boolean started;

    private final List<ValueAnimator> animators = new ArrayList<>();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!started) {
            started = true;
            startAnimations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        // Reset so that a later attach or layout starts a fresh set.
        started = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!started) {
            started = true;
            startAnimations();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (this) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int intrinsicWidth = drawable.getDefaultWidth();
            int intrinsicHeight = drawable.getDefaultHeight();

            int finalWidth;
            int finalHeight;

            if (widthMode == MeasureSpec.EXACTLY) {
                finalWidth = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                // For a default width of 60 px under AT_MOST 40 the view takes 40, and under
                // UNSPECIFIED it takes 60.
                finalWidth = Math.min(intrinsicWidth, widthSize);
            } else {
                finalWidth = intrinsicWidth;
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                finalHeight = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                finalHeight = Math.min(intrinsicHeight, heightSize);
            } else {
                finalHeight = intrinsicHeight;
            }

            drawable.setDrawSize(finalWidth, finalHeight);

            setMeasuredDimension(finalWidth, finalHeight);
        }
    }

    public void setProgressColor(int color) {
        drawable.setColor(color);
    }
}
