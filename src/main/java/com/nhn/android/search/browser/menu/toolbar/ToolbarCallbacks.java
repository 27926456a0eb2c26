/*
 * Groups toolbar callback interfaces: key and touch listeners that each return a boolean, and a
 * controller that shows or hides the toolbar and accepts those listeners.
 */
package com.nhn.android.search.browser.menu.toolbar;

import android.view.MotionEvent;

public class ToolbarCallbacks {
    public interface KeyEventListener {
        boolean onKey(int keyCode);
    }

    public interface TouchEventListener {
        boolean onTouch(MotionEvent motionEvent);
    }

    public interface ToolbarController {
        void hideToolbar();

        void setKeyListener(KeyEventListener keyEventListener);

        void setTouchListener(TouchEventListener touchEventListener);

        void showToolbar();
    }
}
