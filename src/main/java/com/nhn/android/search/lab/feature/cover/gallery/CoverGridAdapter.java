/*
 * Keeps its own copy of the entries and binds only each entry's image into the gallery item
 * layout; what a click does is left to the subclass through onItemClick. The RecyclerView passed
 * in turns a clicked view back into its position.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of cover entries (albums or packages) for the list it is attached to; a click hands the
 * entry on.
 */
public abstract class CoverGridAdapter extends RecyclerView.Adapter<CoverViewHolder> {
    private final RecyclerView list;
    /**
     * setItems copies the given list into this one, so later changes to the caller's list do not
     * show here.
     */
    private final List<GalleryItem> items = new ArrayList<GalleryItem>();

    public CoverGridAdapter(RecyclerView list) {
        this.list = list;
    }

    protected abstract void onItemClick(GalleryItem item);

    public void setItems(List<GalleryItem> newItems) {
        items.clear();
        // A null list counts as empty and clears the grid.
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_gallery_item, parent, false);
        CoverViewHolder holder = new CoverViewHolder(view);
        // This grid shows only the image, so the layout's action button and overlay are hidden
        // once, when the holder is created.
        holder.actionButton.setVisibility(View.GONE);
        holder.overlayView.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time, not stored at bind time, so a recycled
                // view maps to the entry it shows now; NO_POSITION, as for a view being removed,
                // is ignored.
                int position = list.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(items.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        items.get(position).bindImage(holder.imageView);
    }
}
