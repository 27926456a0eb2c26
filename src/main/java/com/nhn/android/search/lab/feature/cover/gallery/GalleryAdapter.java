/*
 * Shows every item given to setItems in a RecyclerView grid and keeps a separate list of the items
 * the user has toggled on, in click order. Each tile's root view carries its item as a tag set at
 * bind time, so the single click listener made in onCreateViewHolder finds the item without a
 * position lookup. A click toggles the item in the selection, refreshes the tile's selected state
 * and overlay, then calls onItemClick. setItems clears only allItems, so a selection outlives a
 * new item list.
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
 * Grid of covers to pick from. A click selects or unselects a cover; getItems returns the
 * selected ones in the order they were picked.
 */
public abstract class GalleryAdapter extends RecyclerView.Adapter<CoverViewHolder> {
    private final List<GalleryItem> allItems = new ArrayList<GalleryItem>();
    /**
     * Membership is decided by contains and remove, so by the items' equals; the order is the
     * order of clicks.
     */
    private final List<GalleryItem> selectedItems = new ArrayList<GalleryItem>();

    protected abstract void onItemClick(GalleryItem item);

    public void setItems(List<GalleryItem> items) {
        allItems.clear();
        if (items != null) {
            allItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<GalleryItem> getItems() {
        // Returns the live list itself, so later clicks change what the caller holds.
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return allItems.size();
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_gallery_item, parent, false);
        final CoverViewHolder holder = new CoverViewHolder(view);
        // Picker tiles never show the remove button.
        holder.actionButton.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryItem item = (GalleryItem) v.getTag();
                // A tile clicked before its first bind has no tag yet and is ignored.
                if (item == null) {
                    return;
                }
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
                boolean selected = selectedItems.contains(item);
                v.setSelected(selected);
                holder.overlayView.setVisibility(selected ? View.VISIBLE : View.GONE);
                onItemClick(item);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        GalleryItem item = allItems.get(position);
        item.bindImage(holder.imageView);
        // Set on every bind so that, after recycling, the click listener sees the item now shown
        // rather than the one the tile was created for.
        holder.itemView.setTag(item);
        // A recycled tile may still show the previous item's selection, so the state is always
        // reset from the list.
        boolean selected = selectedItems.contains(item);
        holder.itemView.setSelected(selected);
        holder.overlayView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
