/*
 * Backs a RecyclerView of cover tiles in which adapter position 0 is always a fixed placeholder
 * tile, and positions 1 to n show items[0] to items[n-1]. For this reason most methods convert
 * positions by adding or subtracting one. Selection is stored as a key, selectedKey, and is drawn
 * by bindItem and the row click listener; both keep selectedView pointing at the single
 * highlighted view. A CoverPhoto removed through removeItemAt is parked in removedItems so that
 * restoreItemByKey can put a group back at the front. List changes never notify RecyclerView
 * themselves, so callers follow them with markRemoved or notifyChanged.
 */
package com.nhn.android.search.lab.feature.cover;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhn.android.search.R;

import com.nhn.android.search.lab.feature.cover.gallery.CoverPhoto;
import com.nhn.android.search.lab.feature.cover.gallery.CoverViewHolder;
import com.nhn.android.search.lab.feature.cover.gallery.GalleryItem;
import com.nhn.android.search.lab.feature.cover.gallery.PackageCover;
import com.nhn.android.search.lab.feature.cover.gallery.PackageCoverGroup;
import com.nhn.android.search.lab.feature.cover.gallery.WeatherCover;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CoverGalleryAdapter extends RecyclerView.Adapter {

    private final Context context;

    /**
     * items[i] is shown at adapter position i + 1.
     */
    private List<GalleryItem> items = new ArrayList<>();

    /**
     * Holds CoverPhoto items taken out by removeItemAt; restoreItemByKey takes them back from
     * here.
     */
    private List<CoverPhoto> removedItems = new ArrayList<>();

    /**
     * The one row view currently drawn as selected, or null when no bound view shows the selected
     * item.
     */
    private View selectedView;

    private View.OnClickListener clickListener = new ItemClickListener(this);

    private String selectedKey;

    public CoverGalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Adds one for the placeholder tile; for example, 3 items give a count of 4.
        return items == null ? 1 : (1 + items.size());
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder creates every holder as a CoverViewHolder.
        bindItem((CoverViewHolder) holder, position);
    }

    public void bindItem(CoverViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            return;
        }
        // Converts the adapter position to a list index; for example, adapter position 3 binds
        // items[2].
        position--;

        // A recycled view that used to show the selected item may now show another item, so the
        // reference is dropped before the view is rebound.
        if (selectedView != null && holder.itemView == selectedView) {
            selectedView = null;
        }

        GalleryItem item = items.get(position);
        item.bindImage(holder.imageView);
        // Both views carry the item so ItemClickListener can find it from either a row click or a
        // button click.
        holder.itemView.setTag(item);
        holder.actionButton.setTag(item);

        // Only one view stays highlighted: the previously highlighted view is cleared before this
        // one is marked.
        if (selectedKey != null && selectedKey.equals(item.selectKey)) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = holder.itemView;
            selectedView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    public GalleryItem removeItemByKey(String key) {
        for (int i = 0; i < items.size(); i++) {
            GalleryItem item = items.get(i);
            // Matches a PackageCover by selectKey or a PackageCoverGroup by its package key. Only the
            // first match is removed, and it is returned; returns null when nothing matches.
            if (item instanceof PackageCover && item.selectKey.equals(key)) {
                // removeItemAt expects an adapter position, so the list index is shifted by one.
                return removeItemAt(1 + i);
            } else if (item instanceof PackageCoverGroup) {
                String gkey = ((PackageCoverGroup) item).srcName;
                if (gkey.equals(key)) {
                    return removeItemAt(1 + i);
                }
            }
        }
        return null;
    }

    /**
     * Only stores the key and notifies the subclass; highlights change on the next bind or in the
     * click listener.
     */
    public void selectItem(GalleryItem item) {
        selectedKey = item.selectKey;
        onItemSelected(item);
    }

    /**
     * Swaps the contents but keeps removedItems and selectedKey, and does not notify RecyclerView.
     */
    public void replaceItems(List<GalleryItem> list) {
        items.clear();
        items.addAll(list);
    }

    /**
     * Each item is inserted at index 0, so the order is reversed: prepending a then b yields [b,
     * a, ...].
     */
    public void prependItems(GalleryItem ... argItems) {
        if (argItems == null || argItems.length == 0) {
            return;
        }
        for (GalleryItem item : argItems) {
            items.add(0, item);
        }
    }

    public void prependList(List<GalleryItem> argItems) {
        for (GalleryItem item : argItems) {
            items.add(0, item);
        }
    }

    /**
     * Scans removed items for a PackageCoverGroup whose srcName matches, puts it at the front
     * (adapter position 1), and drops it from removedItems. Returning right after the removal
     * means the iterator is never advanced over the modified list. The method returns false when
     * no group matches.
     */
    public boolean restoreItemByKey(String pkgKey) {
        Iterator<CoverPhoto> it = removedItems.iterator();
        while (it.hasNext()) {
            GalleryItem item = it.next();
            if (item instanceof PackageCoverGroup) {
                if (((PackageCoverGroup) item).srcName.equals(pkgKey)) {
                    prependItems(item);
                    removedItems.remove(item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The placeholder view type gets fixed placeholder artwork, hidden overlay and action button,
     * and its own listener; every other view type shares clickListener on both the row and the
     * button.
     */
    public CoverViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.cover_gallery_item, parent, false);
        CoverViewHolder holder = new CoverViewHolder(view);
        if (viewType == 0) {
            holder.imageView.setBackgroundResource(R.drawable.cover_gallery_placeholder_bg);
            holder.imageView.setImageResource(R.drawable.cover_gallery_placeholder_icon);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.overlayView.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new PlaceholderClickListener(this));
        } else {
            holder = new CoverViewHolder(view);
            holder.itemView.setOnClickListener(clickListener);
            holder.actionButton.setOnClickListener(clickListener);
        }
        return holder;
    }

    /**
     * Changes only the key; views pick up the new highlight when they are next bound.
     */
    public void setSelectedKey(String mySelectKey) {
        this.selectedKey = mySelectKey;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * Takes an adapter position, so position 1 removes items[0]. Only CoverPhoto instances are
     * kept for a later restore, and RecyclerView is not notified here.
     */
    public GalleryItem removeItemAt(int position) {
        GalleryItem item = items.remove(position - 1);
        if (item instanceof CoverPhoto) {
            removedItems.add((CoverPhoto) item);
        }
        return item;
    }

    /**
     * True when any item is a WeatherCover.
     */
    public boolean hasPlaceholderItem() {
        for (GalleryItem item : items) {
            if (item instanceof WeatherCover) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on adapter positions and returns the neighbour to move to. The last row steps back and
     * any other row steps forward; with 3 items, position 3 gives 2 and position 1 gives 2.
     */
    public int getAdjacentPosition(int position) {
        if (position - 1 == items.size() - 1) {
            return position - 1;
        }
        return position + 1;
    }

    /**
     * Keys are returned in list order: selectKey for PackageCover, the package key for PackageCoverGroup.
     * Other items are skipped.
     */
    public String[] getItemKeys() {
        List<String> list = new ArrayList<>();
        for (GalleryItem item : items) {
            if (item instanceof PackageCover) {
                list.add(((PackageCover) item).selectKey);
            } else if (item instanceof PackageCoverGroup) {
                list.add(((PackageCoverGroup) item).srcName);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Removes only the first WeatherCover, directly from items, so it is not recorded in
     * removedItems.
     */
    public void removePlaceholderItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof WeatherCover) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Unlike most methods here, this takes a list index: with 3 items it accepts 0 to 2. It sets
     * only the key and does not call onItemSelected.
     */
    public boolean selectItemAt(int position) {
        if (items != null && items.size() >= position + 1) {
            selectedKey = items.get(position).selectKey;
            return true;
        }
        return false;
    }

    public void removeKeyedItems() {
        // Walks backwards so each removal leaves the indices still to be visited unchanged; i + 1
        // turns the index into the adapter position removeItemAt expects.
        for (int i = items.size() - 1; i >= 0; i--) {
            GalleryItem item = items.get(i);
            if (item instanceof PackageCover || item instanceof PackageCoverGroup) {
                removeItemAt(i+1);
            }
        }
    }

    /**
     * Returns the live list, so changes made through it bypass removedItems and the position
     * bookkeeping.
     */
    public List<GalleryItem> getItems() {
        return items;
    }

    public List<CoverPhoto> getRemovedItems() {
        return removedItems;
    }

    /**
     * Called by selectItem after selectedKey has been updated.
     */
    public abstract void onItemSelected(GalleryItem item);

    /**
     * Called when the placeholder tile at position 0 is clicked.
     */
    public abstract void onItemsChanged();

    /**
     * Called with the adapter position of the item whose action button was clicked, and with
     * whether that item is the selected one.
     */
    public abstract void setItemChecked(int position, boolean checked);

    public int getSize() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Expects an adapter position, that is, the list index plus one.
     */
    public void markRemoved(int position) {
        notifyItemRemoved(position);
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    /**
     * An item that is no longer in the list gives 0, which the click listener rejects.
     */
    private int positionOf(GalleryItem item) {
        return items.indexOf(item) + 1;
    }

    /**
     * A click on a row selects its item; a click on its action button removes it, telling
     * setItemChecked whether the removed item was the selected one.
     */
    private static class ItemClickListener implements View.OnClickListener {
        private final CoverGalleryAdapter adapter;

        ItemClickListener(CoverGalleryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!(tag instanceof GalleryItem)) {
                return;
            }
            GalleryItem item = (GalleryItem) tag;
            int position = adapter.positionOf(item);
            // Ignores clicks on views still tagged with an item that has since been taken out of
            // the list.
            if (position < 1) {
                return;
            }
            if (v.getId() == R.id.cover_item_action) {
                // The adapter changes nothing here; what happens to the item is left to the
                // setItemChecked of the subclass.
                adapter.setItemChecked(position, item.selectKey.equals(adapter.selectedKey));
            } else {
                // The highlight moves to the clicked view at once, without waiting for a rebind.
                if (adapter.selectedView != null) {
                    adapter.selectedView.setSelected(false);
                }
                adapter.selectedView = v;
                v.setSelected(true);
                adapter.selectItem(item);
            }
        }
    }

    /**
     * The placeholder tile asks for more covers.
     */
    private static class PlaceholderClickListener implements View.OnClickListener {
        private final CoverGalleryAdapter adapter;

        PlaceholderClickListener(CoverGalleryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            adapter.onItemsChanged();
        }
    }
}
