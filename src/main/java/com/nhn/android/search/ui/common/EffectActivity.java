/*
 * A base activity that places an optional touch-effect overlay over the window, offers key events
 * to registered volume listeners and sets the recents task icon and color. updateEffect runs on
 * every onResume and attaches, reloads or removes the EffectOverlayView according to the EFFECT
 * feature switch. dispatchTouchEvent forwards short taps to that overlay. Each key callback offers
 * the event to listeners in registration order before falling back to the superclass. The file
 * also provides a singleton dialog key listener that swallows the search key, and two tiled window
 * background setters.
 */
package com.nhn.android.search.ui.common;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.effect.EffectOverlayView;
import com.nhn.android.search.proto.recog.RecogMainActivity;
import com.nhn.android.search.lab.feature.volume.VolumeKeyListener;
import com.nhn.webkit.WebEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectActivity extends RecogMainActivity {

    /**
     * Both effect calls do nothing while the overlay is absent, that is before the first
     * updateEffect with the feature on, or after the feature was turned off.
     */
    public void hideEffect(){
        if(effectView != null){
            effectView.playBackground();
        }
    }

    public void sendTouchToEffect(float x, float y){
        if(effectView != null){
            effectView.playAt(x, y);
        }
    }

    /**
     * effectAttached records whether effectView is currently a child of the decor view.
     * updateEffect keeps the two in step.
     */
    protected EffectOverlayView effectView;
    protected boolean effectAttached;

    private float touchDownX;
    private float touchDownY;
    /**
     * This is a squared pixel distance, so a tap is a release within about 31.6 px of the press
     * point (31.6 squared is about 1000).
     */
    private final float tapThresholdSquared = 1000f;

    /**
     * Returning true for KEYCODE_SEARCH consumes that key inside the dialog. Every other key
     * passes through.
     */
    public static class SearchKeyBlocker implements DialogInterface.OnKeyListener {

        protected static SearchKeyBlocker instance = null;

        protected SearchKeyBlocker() {
        }

        /**
         * Creates one shared instance on the first call and returns it afterwards. The listener
         * holds no state.
         */
        public static SearchKeyBlocker getInstance() {
            if (instance == null) {
                instance = new SearchKeyBlocker();
            }

            return instance;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
    }

    private List<VolumeKeyListener> volumeListeners;

    /**
     * The list is created on the first registration. A listener added twice is offered each key
     * twice.
     */
    public void addVolumeListener(VolumeKeyListener l) {
        if (volumeListeners == null) {
            volumeListeners = new ArrayList<VolumeKeyListener>();
        }
        volumeListeners.add(l);
    }

    protected void updateEffect(){
        // With the feature on and the overlay attached, only its effects are reloaded. With the
        // feature on and the overlay detached, the view is created if needed and added last to the
        // decor view at full size, so it draws over existing content.
        if (FeatureLabManager.getInstance().isTurnedOn("EFFECT")) {
            if(effectAttached && effectView != null){
                effectView.reloadEffects();
            }else{
                if(effectView == null){
                    effectView = new EffectOverlayView(this);
                }
                ((ViewGroup)getWindow().getDecorView()).addView(effectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                effectAttached = true;

            }
        }else if(!FeatureLabManager.getInstance().isTurnedOn("EFFECT") && effectAttached ){
            ((ViewGroup)getWindow().getDecorView()).removeView(effectView);
            // With the feature off, the overlay is removed and dropped, so the next enable builds
            // a fresh view.
            effectView = null;
            effectAttached = false;

        }
    }

    /**
     * Removing a listener that was never added, or calling this before any listener exists, does
     * nothing.
     */
    public void removeVolumeListener(VolumeKeyListener l) {
        if (volumeListeners != null) {
            volumeListeners.remove(l);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The action comes from getAction, not getActionMasked, so secondary-pointer events carry
        // pointer-index bits and match neither case.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:

                // Example: a press at (100, 100) and a release at (120, 115) give 400 + 225 = 625,
                // which is under 1000, so the effect plays at (120, 115).
                double touchTotalX = Math.pow(ev.getX() - touchDownX, 2);
                double touchTotalY = Math.pow(ev.getY() - touchDownY, 2);
                double touchTotal = touchTotalX + touchTotalY;
                if (touchTotal < tapThresholdSquared) {
                    sendTouchToEffect(ev.getX(), ev.getY());
                }

                break;
        }
        // The event always continues to normal dispatch, so the effect never consumes touches.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * These are static, so the decoded icon and the color are shared by all instances. The icon is
     * decoded again if it was recycled, and a color resolved as 0 is looked up again on each
     * create.
     */
    private static Bitmap taskIcon = null;
    private static int taskColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TaskDescription exists only from Lollipop on. The null label leaves the task label
        // unset.
        if (DeviceUtils.isLollipopOrLater()) {
            if (taskIcon == null || taskIcon.isRecycled())
                taskIcon = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
            if (taskColor == 0)
                taskColor = getResources().getColor(R.color.init_daynight);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, taskIcon, taskColor);
            setTaskDescription(taskDesc);
        }

        // FEATURE_ACTION_MODE_OVERLAY lets action mode bars, such as text selection, draw over
        // content instead of shifting it. It is requested only for the two browser screens, and
        // only when WebEngine reports its own web view.
        if(WebEngine.isNaverWebView() && (this instanceof InAppBrowserActivity || this instanceof SlideWindowActivity)){
            requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first listener that returns true consumes the key, and later listeners never see it.
        // If none returns true, the superclass handles the key. Long presses and key-ups below
        // follow the same order.
        if (volumeListeners != null) {
            for (Iterator<VolumeKeyListener> itr = volumeListeners.iterator(); itr.hasNext(); ) {
                if (itr.next().onKeyDown(keyCode, event)) {
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (volumeListeners != null) {
            for (Iterator<VolumeKeyListener> itr = volumeListeners.iterator(); itr.hasNext(); ) {
                if (itr.next().onKeyLongPress(keyCode, event)) {
                    return true;
                }
            }
            return super.onKeyLongPress(keyCode, event);
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (volumeListeners != null) {
            for (Iterator<VolumeKeyListener> itr = volumeListeners.iterator(); itr.hasNext(); ) {
                if (itr.next().onKeyUp(keyCode, event)) {
                    return true;
                }
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A change to the EFFECT switch made while this activity was paused takes effect here when
        // it returns.
        updateEffect();
    }

    /**
     * 메인 배경 설정
     */
    public void setBackgroundPattern() {
        BitmapDrawable pattern = (BitmapDrawable) getResources().getDrawable(R.drawable.search_bg_pattern);
        // REPEAT on both axes tiles the bitmap across the window instead of stretching it. The
        // cast requires the drawable resource to be a bitmap.
        pattern.setTileModeXY(android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);
        getWindow().setBackgroundDrawable(pattern);
    }

    /**
     * 대체 배경 설정
     */
    public void setAlternateBackgroundPattern() {
        // Uses the same tiling as setBackgroundPattern, with the alternate bitmap.
        BitmapDrawable pattern = (BitmapDrawable) getResources()
                .getDrawable(R.drawable.search_bg_alt_pattern);
        pattern.setTileModeXY(android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);
        getWindow().setBackgroundDrawable(pattern);
    }
}
