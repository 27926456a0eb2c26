/*
 * A centered TextView that fades in, stays for a set time and fades out, serving as a toast placed
 * in the layout. show starts the fade-in and posts hideRunnable after showTime plus stayTime. hide
 * and every new show first cancel that pending runnable, so repeated show calls extend the visible
 * period rather than stacking hides. The shown flag tracks state for both paths, and
 * supportUnderIcs chooses between view Animation objects and the animate() property animator.
 */
package com.nhn.android.search.ui.common;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

public class CustomToast extends TextView {

    /**
     * Defaults are in milliseconds. They are static and mutable, and instance fields copy them at
     * construction, so a change affects only toasts created afterwards.
     */
    public static long defaultStayTime = 500;
    public static long longStayTime = 1000;
    public static long defaultShowTime = 300;
    public static long defaultHideTime = 300;

    private long showTime = defaultShowTime;
    private long hideTime = defaultHideTime;
    private long stayTime = defaultStayTime;

    private Interpolator showInterpolator = null;
    private Interpolator hideInterpolator = null;

    private boolean shown = false;

    /**
     * When true, which is the default, fades use AlphaAnimation. When false, they use animate()
     * with withEndAction.
     */
    private boolean supportUnderIcs = true;

    public CustomToast(Context context) {
        super(context);
        init();
    }

    public CustomToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomToast(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
    }

    /**
     * All values are in milliseconds. A showTime of 0 makes show skip the fade-in and leave shown
     * false. A hideTime of 0 makes the automatic hide do nothing, so only hide() removes the view.
     */
    public void setTimings(long showTime, long stayTime, long hideTime){
        this.showTime = showTime;
        this.stayTime = stayTime;
        this.hideTime = hideTime;
    }

    public boolean isShowing(){
        return this.shown;
    }

    /**
     * Removes the view at once with no animation and cancels any pending automatic hide.
     */
    public void hide(){
        removeCallbacks(hideRunnable);

        // hide screen
        this.setVisibility(GONE);
        this.shown = false;
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // hide screen
            if(shown && hideTime > 0){
                if(supportUnderIcs){
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(hideTime);
                    animation.setInterpolator(getHideAnimationInterpolator());
                    setAnimation(animation);
                    startAnimation(animation);
                    setVisibility(GONE);
                    shown = false;
                }else{
                    // Alpha is reset to 1 so the fade always starts fully opaque. shown stays true
                    // until the end action runs, so a show call during the fade skips its fade-in.
                    setAlpha(1);
                    setVisibility(VISIBLE);
                    animate().alpha(0).setDuration(hideTime).setInterpolator(getHideAnimationInterpolator()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(GONE);
                            shown = false;
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * show
     */
    public void show() {
        // Cancelling first restarts the countdown on each call. With the defaults, the hide begins
        // 300 + 500 = 800 ms after the latest call.
        removeCallbacks(hideRunnable);

        // show screen
        if(!shown && showTime > 0) {
            // When the toast is already shown, this block is skipped and only the hide is
            // rescheduled below.
            shown = true;
            if (supportUnderIcs) {
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(showTime);
                animation.setInterpolator(getShowAnimationInterpolator());
                setAnimation(animation);
                startAnimation(animation);
                setVisibility(VISIBLE);
            } else {
                setAlpha(0.0f);
                setVisibility(VISIBLE);
                animate().alpha(1.0f).setDuration(showTime).setInterpolator(getShowAnimationInterpolator()).start();
            }
        }

        postDelayed(hideRunnable, stayTime + showTime);
        // The window-state event lets accessibility services announce the new text.
        this.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Created on first use and reused afterwards. Hide decelerates, while show (below)
     * accelerates.
     */
    public Interpolator getHideAnimationInterpolator(){
        if(this.hideInterpolator == null){
            this.hideInterpolator = new DecelerateInterpolator();
        }

        return this.hideInterpolator;
    }
    public Interpolator getShowAnimationInterpolator(){
        if(this.showInterpolator == null){
            this.showInterpolator = new AccelerateInterpolator();
        }

        return this.showInterpolator;
    }

    public void setSupportUnderICS(boolean support){
        this.supportUnderIcs = support;
    }

    /**
     * 번호로 텍스트 입력
     * @param resId
     */
    public void setTextByResId(int resId){
        // The resource string is parsed as HTML, so markup tags in it become text styling.
        this.setText(Html.fromHtml(this.getResources().getString(resId)));
    }
}
