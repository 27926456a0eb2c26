/*
 * Draws a voice-search panel behind its children whose height grows from 48dp to a zone height as
 * expandProgress goes from 0 to 1. setExpanded and setCollapsed either jump to an end state or run
 * a ValueAnimator. Its frames fade the overlays, hints and mic tint on staggered timings and
 * update expandProgress, and each frame invalidates so dispatchDraw and the touch checks read the
 * new height. The zone height comes from the orientation and the screen's short side, and touches
 * below it are left to views underneath.
 */
package com.nhn.android.search.proto.recog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;

public class SearchRecogPanelView extends RelativeLayout {



    /**
     * Short side in dp below which the smaller portrait zone is used: a 320dp-wide phone gets
     * 259dp and a 360dp one gets 281dp.
     */
    private static final int LARGE_SCREEN_ZIP = 350;
    /**
     * Collapsed height. The panel never draws or takes touches in a band shorter than this.
     */
    private static final int MIN_ZONE_HEIGHT = ScreenInfo.dp2px(48);
    private static final int SMALL_SCREEN_ZONE_HEIGHT = ScreenInfo.dp2px(259);
    private static final int LARGE_SCREEN_ZONE_HEIGHT = ScreenInfo.dp2px(281);
    private static final int LANDSCAPE_ZONE_HEIGHT = ScreenInfo.dp2px(181);

    private Drawable backgroundDrawable;
    private Drawable iconDrawable;

    /**
     * Full expanded height for the current orientation, set by updateOrientation.
     */
    private int zoneHeight;
    private int portraitZoneHeight;
    /**
     * Runs from 0 (collapsed) to 1 (expanded) and drives the drawn height, the background alpha
     * and the touch area. isExpanded compares it exactly with 1.
     */
    private float expandProgress = 0.0f;

    /**
     * 0 means the default panel drawable is used.
     */
    private int bgDrawableId = 0;


    private ImageView micImage;
    private View portraitHint;
    private View landscapeHint;

    private View primaryOverlay;
    private View secondaryOverlay;
    private View hitAreaView;

    private ValueAnimator animator;
    private FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * Used only for the hint fade-in while expanding; every other fade uses the FastOutSlowIn
     * curve.
     */
    private Interpolator fadeInterpolator  =  PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f);

    public SearchRecogPanelView(Context context) {
        super(context);
        initResources(context);
    }

    public SearchRecogPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public SearchRecogPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchRecogPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initResources(context);
    }

    /**
     * Maps animator progress 0..1 onto a 0..500 timeline that matches the 500ms expand. The mic
     * tint completes at 200, expandProgress at 250 and the overlays at 300; the hints wait until
     * 100 and finish at 500. For example, progress 0.3 gives 150, so the inputs before easing are
     * 0.75 for the tint, 0.5 for the overlays, 0.125 for the hints and 0.6 for the expansion.
     */
    private void applyExpandFrame(float progress) {
        float color_v = (progress * 500);
        float color = interpolator.getInterpolation(Math.min(color_v/200.0f, 1));
        micImage.setColorFilter(new PorterDuffColorFilter(Color.argb((int) (color * 255), 189, 189, 189), PorterDuff.Mode.SRC_ATOP));
        float alpha = interpolator.getInterpolation(Math.min(color_v/300.0f, 1));
        primaryOverlay.setAlpha(alpha);
        secondaryOverlay.setAlpha(alpha);
        float alphaV = 0.0f;
        if(color_v > 100.0f) {
            alphaV = fadeInterpolator.getInterpolation(Math.min((color_v - 100.0f) / 400.0f, 1));
        }
        landscapeHint.setAlpha(alphaV);
        portraitHint.setAlpha(alphaV);
        expandProgress = interpolator.getInterpolation(Math.min(color_v / 250.0f, 1));
    }

    private void initResources(Context context) {
        backgroundDrawable = context.getResources().getDrawable(R.drawable.ico_search_mike_144);
        // bgDrawableId is still 0 when the constructors call this, so the default drawable is
        // loaded; setBGDrawableId swaps it later.
        iconDrawable = context.getResources().getDrawable(bgDrawableId == 0 ? R.drawable.search_mike_panel_bg : bgDrawableId);
        // Uses the short side in dp so the choice does not change with orientation.
        float shortSide = Math.min(ScreenInfo.px2dp(ScreenInfo.getWidth(context)), ScreenInfo.px2dp(ScreenInfo.getHeight(context)));
        portraitZoneHeight = shortSide < LARGE_SCREEN_ZIP ? SMALL_SCREEN_ZONE_HEIGHT : LARGE_SCREEN_ZONE_HEIGHT;
    }

    /**
     * Touches the hint views, so it works only after onFinishInflate has bound them.
     */
    private void updateOrientation(Configuration configuration) {
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeHint.setVisibility(View.VISIBLE);
            portraitHint.setVisibility(View.GONE);
            zoneHeight = LANDSCAPE_ZONE_HEIGHT;
        }
        else {
            landscapeHint.setVisibility(View.GONE);
            portraitHint.setVisibility(View.VISIBLE);
            zoneHeight = portraitZoneHeight;
        }
    }


    /**
     * Uses a 0..200 timeline for the 200ms collapse. The hints are gone by 100 (progress 0.5),
     * while the tint, overlays and expandProgress fall over the whole run.
     */
    private void applyCollapseFrame(float progress) {
        float color_v = (progress * 200);
        float color = 1.0f - interpolator.getInterpolation(Math.min(color_v/200.0f, 1));
        micImage.setColorFilter(new PorterDuffColorFilter(Color.argb((int) (color * 255), 189, 189, 189), PorterDuff.Mode.SRC_ATOP));
        float alpha = 1.0f - interpolator.getInterpolation(Math.min(color_v/200.0f, 1));
        primaryOverlay.setAlpha(alpha);
        secondaryOverlay.setAlpha(alpha);
        float alphaV = 1.0f - interpolator.getInterpolation(Math.min(color_v/100.0f, 1));
        landscapeHint.setAlpha(alphaV);
        portraitHint.setAlpha(alphaV);
        expandProgress = 1.0f - interpolator.getInterpolation(Math.min(color_v / 200.0f, 1));
    }

    /**
     * Linear blend from MIN_ZONE_HEIGHT to zoneHeight, truncated to int. With expandProgress 0.5
     * it lands halfway, so 48dp and 259dp give about 153dp.
     */
    private int getZoneHeight() {
        return (int) (MIN_ZONE_HEIGHT + (zoneHeight - MIN_ZONE_HEIGHT) * expandProgress);
    }

    /**
     * Expand panel with or without animation.
     *
     * @param animate
     */
    public void setExpanded(boolean animate) {
        // Listeners are removed before cancel so the old animator's onAnimationEnd cannot reset
        // expandProgress or null out the animator that replaces it.
        if(animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        if(!animate) {
            primaryOverlay.setAlpha(1);
            secondaryOverlay.setAlpha(1);
            micImage.setColorFilter(new PorterDuffColorFilter(Color.argb(255, 189, 189, 189), PorterDuff.Mode.SRC_ATOP));
            landscapeHint.setAlpha(1);
            portraitHint.setAlpha(1);
            expandProgress = 1;
            postInvalidate();
            return;
        }

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Starts from the collapsed look so the fade-in begins at zero.
                primaryOverlay.setAlpha(0);
                secondaryOverlay.setAlpha(0);
                micImage.setColorFilter(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final value to exactly 1 so isExpanded holds after the eased frames.
                expandProgress = 1;
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                applyExpandFrame((float) valueAnimator.getAnimatedValue());
                postInvalidate();
            }
        });
        animator.start();
    }

    public boolean isExpanded() {
        // True only when expandProgress equals 1 exactly.
        return expandProgress == 1;
    }

    /**
     * Collapse panel with or without animation.
     *
     * @param animate
     */
    public void setCollapsed(boolean animate) {
        if(animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        if(!animate) {
            primaryOverlay.setAlpha(0);
            secondaryOverlay.setAlpha(0);
            micImage.setColorFilter(null);
            expandProgress = 0;
            postInvalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                primaryOverlay.setAlpha(1);
                secondaryOverlay.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets exactly 0 and clears the tint, so the end matches the state
                // setCollapsed(false) leaves.
                expandProgress = 0;
                micImage.setColorFilter(null);
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                applyCollapseFrame((float) valueAnimator.getAnimatedValue());
                postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The background spans the full width at the current height and fades with expandProgress.
        // The panel drawable is inset 4dp at the sides, 2dp at the top and 6dp at the bottom, and
        // children are clipped to its bounds before they draw.
        int rect_h = getZoneHeight();
        backgroundDrawable.setBounds(0, 0, canvas.getWidth(), rect_h);
        backgroundDrawable.setAlpha((int) (255 * expandProgress));
        backgroundDrawable.draw(canvas);
        iconDrawable.setBounds(ScreenInfo.dp2px(4), ScreenInfo.dp2px(2), canvas.getWidth() - ScreenInfo.dp2px(4), rect_h - ScreenInfo.dp2px(6));
        iconDrawable.draw(canvas);
        canvas.clipRect(iconDrawable.copyBounds());
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Returning false below the zone lets the touch reach views underneath this one.
        if(motionEvent.getY() >= getZoneHeight()) {
            return false;
        }

        // While the panel is taller than its collapsed height, touches on the hitarea view are
        // also let through.
        if(getZoneHeight() > MIN_ZONE_HEIGHT) {
            Rect rect = new Rect();
            hitAreaView.getHitRect(rect);
            if(rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                return false;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateOrientation(configuration);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hitAreaView = findViewById(R.id.hitarea);
        primaryOverlay = findViewById(R.id.overlay_primary);
        secondaryOverlay = findViewById(R.id.overlay_secondary);
        micImage = (ImageView) findViewById(R.id.mike_img);
        portraitHint = findViewById(R.id.layout_portrait_hint);
        landscapeHint = findViewById(R.id.layout_landscape_hint);
        // Both hints start hidden and the overlays start transparent; updateOrientation then shows
        // the hint for the current orientation.
        portraitHint.setVisibility(GONE);
        landscapeHint.setVisibility(GONE);
        primaryOverlay.setAlpha(0);
        secondaryOverlay.setAlpha(0);
        updateOrientation(getResources().getConfiguration());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
       // Consumes touches inside the zone so they do not fall through to views below.
       return !(motionEvent.getY() >= getZoneHeight());
    }


    public void setBGDrawableId(int resId) {
        this.bgDrawableId = resId;
        // 0 restores the default drawable. The drawable is reloaded only once initResources has
        // created it, and the redraw picks it up.
        if (iconDrawable != null) {
            iconDrawable = getContext().getResources().getDrawable(bgDrawableId == 0 ? R.drawable.search_mike_panel_bg : bgDrawableId);
        }
        postInvalidate();
    }
}
