/*
 * Caches the title, subtitle and thumbnail views of one history row.
 */
package com.nhn.android.search.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one history entry row.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * These are package-private and handed in already found, so code in this package can bind a
     * row without looking up its views again.
     */
    TextView titleView;
    TextView subtitleView;
    ImageView thumbnailView;

    public ItemViewHolder(View itemView, TextView titleView, TextView subtitleView, ImageView thumbnailView) {
        super(itemView);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.thumbnailView = thumbnailView;
    }
}
