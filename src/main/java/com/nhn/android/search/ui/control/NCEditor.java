/*
 * Extends the custom edit text with three hooks that a containing view sets: a listener that sees
 * keys before the input method, a listener that receives committed completions, and a flag that
 * makes the editor ignore touches. SearchWindow turns the touch flag on while the bar is disabled
 * and off when it is enabled.
 */
package com.nhn.android.search.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.CompletionInfo;

import com.nhn.android.search.ui.control.urlinput.CustomEditText;

public class NCEditor extends CustomEditText {
    /**
     * Null until setOnCommitCompletionListener is called; while it is null, committed completions
     * reach no one because the override below never calls the superclass.
     */
    OnCommitCompletionListener commitCompletionListener;
    OnKeyPreImeListener keyPreImeListener;
    private boolean ignoreTouch = false;

    /**
     * onKeyPreIme 시, 리스너로 이벤트를 전달하고 true를 반환하지 않을 경우에만 기본 처리를 호출합니다.
     */
    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent events);
    }

    public interface OnCommitCompletionListener {
        void onCommitCompletion(CompletionInfo text);
    }

    public NCEditor(Context context) {
        super(context);
    }

    public NCEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCommitCompletion(CompletionInfo text) {
        if (commitCompletionListener != null)
            commitCompletionListener.onCommitCompletion(text);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no listener, bConsume stays false, so every key falls through to the default
        // handling.
        boolean bConsume = false;
        if (null != keyPreImeListener) {
            bConsume = keyPreImeListener.onKeyPreIme(keyCode, event);
        }

        if (true != bConsume) {
            return super.onKeyPreIme(keyCode, event);
        }

        return bConsume;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling the superclass skips the editor's own touch handling
        // entirely; an OnTouchListener, such as the one SearchWindow sets, still runs before this
        // method.
        if (ignoreTouch)
            return false;
        else
            return super.onTouchEvent(event);
    }

    public void setIgnoreTouch(boolean ignore) {
        ignoreTouch = ignore;
    }

    public void setOnCommitCompletionListener(OnCommitCompletionListener commitCompletionListener) {
        this.commitCompletionListener = commitCompletionListener;
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

}
