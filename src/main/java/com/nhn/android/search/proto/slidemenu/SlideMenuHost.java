package com.nhn.android.search.proto.slidemenu;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallbacks;

/**
 * The scroll view that holds the slide menu sections. While a section drags one of its items the
 * menu does not scroll, so the drag keeps the finger.
 */
public class SlideMenuHost extends ScrollView implements SlideMenuCallbacks {

    private boolean dragging = false;

    public SlideMenuHost(Context context) {
        super(context);
    }

    public void onDragStart() {
        dragging = true;
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragging) {
            endDragOnRelease(ev);
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        endDragOnRelease(ev);
        return handled;
    }

    private void endDragOnRelease(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
    }

    @Override
    public void onClosed() {
        dragging = false;
    }
}
