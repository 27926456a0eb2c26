/*
 * An EditText that tells an optional listener when Back is pressed before the input method sees
 * the key. The event is then passed on unchanged.
 */
package com.nhn.android.search.ui.control.urlinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    SoftKeyboardBackKeyListener softKeyboardBackKeyListener = null;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the ACTION_DOWN half of the key fires the listener, so one press calls
        // onBackKeyPressed once and not again on ACTION_UP.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (softKeyboardBackKeyListener != null) {
                softKeyboardBackKeyListener.onBackKeyPressed();
            }
        }

        // The super call still runs after the listener, so the keyboard reacts to Back as usual
        // and the listener only observes the press.
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    public void setSoftKeyboardBackKeyListener(SoftKeyboardBackKeyListener monitor) {
        // A single listener is kept; setting a new one replaces the old, and null turns the
        // callback off.
        softKeyboardBackKeyListener = monitor;
    }

    public interface SoftKeyboardBackKeyListener {
        void onBackKeyPressed();
    }

    public static abstract class AbstractSoftKeyboardBackKeyListener implements SoftKeyboardBackKeyListener {
    }
}
