package com.nhn.android.search.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the footer row of the history list.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }
}
