/*
 * Caches the label, sub label and check toggle of one date separator row.
 */
package com.nhn.android.search.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds the views of one date separator row.
 */
public class SeparatorViewHolder extends RecyclerView.ViewHolder {
    TextView labelView;
    TextView subLabelView;
    /**
     * A ToggleButton serves as the separator's check box; all three fields are package-private and
     * passed in already found.
     */
    ToggleButton checkBox;

    public SeparatorViewHolder(View itemView, TextView labelView, TextView subLabelView, ToggleButton checkBox) {
        super(itemView);
        this.labelView = labelView;
        this.subLabelView = subLabelView;
        this.checkBox = checkBox;
    }
}
