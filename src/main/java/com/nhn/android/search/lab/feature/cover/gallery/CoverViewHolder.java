package com.nhn.android.search.lab.feature.cover.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nhn.android.search.R;

/**
 * One tile of the cover list: the cover image, the overlay over it and its remove button.
 */
public class CoverViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final View overlayView;
    public final View actionButton;

    public CoverViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.cover_item_image);
        overlayView = itemView.findViewById(R.id.cover_item_overlay);
        actionButton = itemView.findViewById(R.id.cover_item_action);
    }
}
