/*
 * Button that starts ConversationSearchActivity when tapped and controls its own visibility, using
 * one shared Runnable for the delayed show.
 */
package com.nhn.android.search.ui.recognition.conversation;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Floating button that opens the conversation search. It shows at once inside the browser and
 * after a delay on the home screen.
 */
public class NaverIButton extends Button implements View.OnClickListener {
    /**
     * A single instance, so that removeCallbacks can cancel a pending delayed show before another
     * is scheduled or the button is shown at once.
     */
    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };

    public NaverIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void showInApp() {
        removeCallbacks(showTask);
        setVisibility(VISIBLE);
    }

    public void showHomeDelayed(long delayMs) {
        removeCallbacks(showTask);
        // A delay of zero or less shows the button at once; otherwise it stays invisible but keeps
        // its layout space, e.g. showHomeDelayed(500) shows it 500 ms later.
        if (delayMs <= 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
            postDelayed(showTask, delayMs);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), ConversationSearchActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context.
        if (!(getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
