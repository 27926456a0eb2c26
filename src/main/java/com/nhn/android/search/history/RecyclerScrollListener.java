/*
 * Uses the adapter only to check that the list has entries before it hides the keyboard.
 */
package com.nhn.android.search.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard when the user starts dragging the history list.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final HistoryAdapter adapter;

    public RecyclerScrollListener(HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Acts only when a touch drag begins, not on flings or settling, and not while the list is
        // empty.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && adapter.getItemCount() > 0) {
            // The list's window token names the window to hide the keyboard from; flag 0 hides it
            // even when the user opened it explicitly.
            InputMethodManager imm = (InputMethodManager) recyclerView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
            }
        }
    }
}
