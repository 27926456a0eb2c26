package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Full-screen overlay of the second quick-menu guide. Key releases go to the listener set with
 * setOnKeyEventFromHome.
 */
public class QuickMenuGuide2Layout extends RelativeLayout {
    private KeyListener keyListener;

    public QuickMenuGuide2Layout(Context context, AttributeSet attrs) {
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
