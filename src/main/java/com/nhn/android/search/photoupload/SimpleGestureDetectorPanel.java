/*
 * A RelativeLayout that passes its touch events to an NGestureDetector built around the listener
 * given to setGestureListener. setTouchable can switch it off. When touch is off, or before any
 * listener is set, onTouchEvent returns false and the touch is left unhandled.
 */
package com.nhn.android.search.photoupload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.nhn.android.baseui.NGestureDetector;
import com.nhn.android.search.ui.recognition.opticalbaseui.BackgroundBitmapLayout;
import com.nhn.android.search.ui.recognition.opticalbaseui.RectViewProvider;

public class SimpleGestureDetectorPanel extends RelativeLayout {
    boolean touchable = true;

    public RectViewProvider overlay = null;

    int gestureMode = 0;

    public BackgroundBitmapLayout photoLayer = null;
    private NGestureDetector gestureDetector;

    public SimpleGestureDetectorPanel(Context context) {
        super(context);
        init();
    }

    public SimpleGestureDetectorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleGestureDetectorPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setClickable(true); // for intercept touches in surface view
    }

    /**
     * Returns false until setGestureListener has created a detector.
     */
    boolean handleTouch(MotionEvent e) {
        boolean result = false;
        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(e);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result;
        if (!touchable) {
            result = false;

        } else {
            result = handleTouch(e);
        }
        return result;
    }

    /**
     * Builds a new detector on every call, so only the latest listener receives gestures.
     */
    public void setGestureListener(NGestureDetector.OnGestureListener listener) {
        gestureDetector = new NGestureDetector(getContext(), listener);
    }

    /**
     * setMode(MODE_IMAGE_EDIT) turns this on; while it is off, onTouchEvent skips the detector.
     */
    public void setTouchable(boolean b) {
        touchable = b;
    }

}
