/*
 * Inflates the conversation layout into itself and turns focus, taps and check changes into calls
 * on four optional listeners; each call checks its listener for null, so an event with no listener
 * set is dropped. Reading works as a queue: the host fills it with setPendingReads, and each
 * processPendingRead hands only the next item to the reading listener, so the host calls it again
 * after each read ends. onHostStop and onHostStart measure how long the host was away, and
 * needsReload reports the result once.
 */
package com.nhn.android.search.ui.recognition.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.nhn.android.search.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Native part of the conversation screen over the page: the text input with its send button, the
 * microphone button, the read-aloud switch, and the queue of contents waiting to be read.
 */
public class ConversationContentView extends FrameLayout {
    /** A page stopped for this long is loaded again on return. */
    private static final long RELOAD_AFTER_MS = 30 * 60 * 1000;

    public interface OnContentsReadingListener {
        void onReadStart(String tts);

        void onReadStop();
    }

    public interface OnInputSendListener {
        void onInputStart();

        void onInputSend(String text);
    }

    public interface OnRecogListener {
        void onRecog();
    }

    public interface OnTTSOnOffChangeListener {
        void onTTSOnOffChanged(boolean on);
    }

    private final EditText input;
    private final View recogButton;
    private final CheckBox ttsCheck;
    /**
     * Contents still to be read, oldest first; items leave it only through processPendingRead,
     * stopReading, setPendingReads or release.
     */
    private final LinkedList<String> pendingReads = new LinkedList<String>();
    private OnContentsReadingListener readingListener;
    private OnInputSendListener inputSendListener;
    private OnRecogListener recogListener;
    private OnTTSOnOffChangeListener ttsListener;
    private boolean pageReady = false;
    private boolean mainScreen = true;
    /**
     * Time of the last onHostStop in epoch milliseconds; 0 means the host has not stopped yet, so
     * the first onHostStart never asks for a reload.
     */
    private long stopTime = 0;
    /**
     * Set by onHostStart and cleared by the first needsReload call that reads it.
     */
    private boolean reloadNeeded = false;

    public ConversationContentView(Context context) {
        super(context);
        // Attaching to this view makes the inflated layout its child, which is why the
        // findViewById calls below find the input, microphone and read-aloud views.
        LayoutInflater.from(context).inflate(R.layout.conversation_content_view, this, true);
        input = (EditText) findViewById(R.id.conversation_input);
        recogButton = findViewById(R.id.conversation_mic);
        ttsCheck = (CheckBox) findViewById(R.id.conversation_tts);
        // Gaining focus, by a tap or from code, tells the send listener that input began; losing
        // focus reports nothing.
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && inputSendListener != null) {
                    inputSendListener.onInputStart();
                }
            }
        });
        findViewById(R.id.conversation_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputSendListener != null) {
                    // Sends the field text as it stands, even when empty; the field is not cleared
                    // here, the host calls clearInput or resetScreen for that.
                    inputSendListener.onInputSend(input.getText().toString());
                }
            }
        });
        recogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recogListener != null) {
                    recogListener.onRecog();
                }
            }
        });
        // Fires for user taps and for setTTSEnable alike, because setChecked calls this listener
        // whenever the checked state changes.
        ttsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ttsListener != null) {
                    ttsListener.onTTSOnOffChanged(isChecked);
                }
            }
        });
    }

    public void setOnContentsReadingListener(OnContentsReadingListener listener) {
        readingListener = listener;
    }

    public void setOnInputSendListener(OnInputSendListener listener) {
        inputSendListener = listener;
    }

    public void setOnRecogListener(OnRecogListener listener) {
        recogListener = listener;
    }

    public void setOnTTSOnOffChangeListener(OnTTSOnOffChangeListener listener) {
        ttsListener = listener;
    }

    public boolean isTTSEnable() {
        return ttsCheck.isChecked();
    }

    public void setTTSEnable(boolean enable) {
        ttsCheck.setChecked(enable);
    }

    public boolean isPageReady() {
        return pageReady;
    }

    public void setPageReady(boolean ready) {
        pageReady = ready;
    }

    public boolean isMainScreen() {
        return mainScreen;
    }

    public void setMainScreen(boolean main) {
        mainScreen = main;
    }

    /**
     * Always returns to the main screen; clearing and hiding are separate choices, e.g.
     * resetScreen(true, false) empties the field but leaves the keyboard up.
     */
    public void resetScreen(boolean clear, boolean hide) {
        mainScreen = true;
        if (clear) {
            clearInput();
        }
        if (hide) {
            hideKeyboard();
        }
    }

    public void setRecogActive(boolean active) {
        recogButton.setSelected(active);
    }

    /**
     * Cancel, success and failure all end the same way: the microphone button loses its selected
     * look.
     */
    public void onRecogCancel() {
        setRecogActive(false);
    }

    public void onRecogSuccess() {
        setRecogActive(false);
    }

    public void onRecogFail() {
        setRecogActive(false);
    }

    public void clearInput() {
        input.setText("");
    }

    /**
     * Also drops focus, so a later tap on the field focuses it again and calls onInputStart once
     * more.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.clearFocus();
    }

    public void refresh() {
        requestLayout();
    }

    /** Replaces the contents waiting to be read; processPendingRead starts the first. */
    public void setPendingReads(List<String> reads) {
        // Clearing first makes the new list replace the queue instead of extending it; a null list
        // makes addAll throw, so callers pass an empty list.
        pendingReads.clear();
        pendingReads.addAll(reads);
    }

    public boolean hasPendingRead() {
        return !pendingReads.isEmpty();
    }

    public void processPendingRead() {
        // Takes one item per call; with no reading listener the queue is left untouched, so
        // nothing is lost. E.g. queue [a, b]: the first call reads a, the second b, the third does
        // nothing.
        if (!pendingReads.isEmpty() && readingListener != null) {
            readingListener.onReadStart(pendingReads.poll());
        }
    }

    /** Drops the queue and ends the current reading. */
    public void stopReading() {
        // The listener's onReadStop is called even when the queue was already empty.
        pendingReads.clear();
        if (readingListener != null) {
            readingListener.onReadStop();
        }
    }

    public void onHostStart() {
        // Recomputed at every start from the last stop time; e.g. a stop at 0:00 and a start at
        // 0:31 give 31 minutes, at least the 30 needed, so a reload is due, while a start at 0:29
        // gives none.
        reloadNeeded = stopTime > 0 && System.currentTimeMillis() - stopTime >= RELOAD_AFTER_MS;
    }

    public void onHostStop() {
        stopTime = System.currentTimeMillis();
        hideKeyboard();
    }

    /** True once, when the host has come back after RELOAD_AFTER_MS or more. */
    public boolean needsReload() {
        // Reading clears the flag, so a second call returns false until a later onHostStart sets
        // it again.
        boolean reload = reloadNeeded;
        reloadNeeded = false;
        return reload;
    }

    public void release() {
        // Only the listener fields are cleared; the handlers set in the constructor stay attached
        // but then find null listeners and do nothing.
        pendingReads.clear();
        readingListener = null;
        inputSendListener = null;
        recogListener = null;
        ttsListener = null;
    }
}
