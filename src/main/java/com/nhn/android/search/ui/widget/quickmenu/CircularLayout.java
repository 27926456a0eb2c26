package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Full-screen overlay that holds the circular menu and the first guide. Key releases go to the
 * listener set with setOnKeyEventFromHome.
 */
public class CircularLayout extends RelativeLayout {
    private KeyListener keyListener;

    public CircularLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyEventFromHome(KeyListener listener) {
        keyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyListener.onKey(this, event);
        }
        return super.dispatchKeyEvent(event);
    }
}
