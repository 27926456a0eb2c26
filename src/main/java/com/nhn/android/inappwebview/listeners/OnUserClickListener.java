package com.nhn.android.inappwebview.listeners;

import android.view.View;

/**
 * Told when the user presses a button of a dialog or bar that the web view fragment shows; id is
 * the button pressed and title names the action (for example "network.retry").
 */
public interface OnUserClickListener {
    void onClick(View view, int id, String title);
}
