/*
 * Shows image search history items in a RecyclerView, each row a thumbnail with date and keyword,
 * and offers a selection mode with checkboxes. Callers fill the list through setItems.
 * onCreateViewHolder then picks one of two layouts from each item's detailed flag, and bindItem
 * fills the row and starts a Glide thumbnail load. One click listener serves every row and reads
 * the bound item from the row's tag, so it relies on bindItem having run. Checked state lives on
 * the items themselves, not in the adapter.
 */
package com.nhn.android.search.ui.recognition.searchbyimage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nhn.android.search.R;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageResultAdapter extends RecyclerView.Adapter {
    private ItemClickListener itemClickListener;
    private SelectionListener selectionListener;
    /**
     * Read by bindItem to show or hide checkboxes and by the click listener; changing it refreshes
     * no rows, so callers must trigger a rebind for visible rows to follow.
     */
    public boolean selectionMode = false;
    /**
     * Returned by getItemViewType and tested in createItemHolder.
     */
    private final int viewTypeLarge = 1;
    private final int viewTypeSmall = 2;
    private List<SearchImageItem> items = new ArrayList();
    /**
     * Absolute cache directory path with a trailing separator, or null when the storage lookup
     * returned nothing.
     */
    private String cacheDir = null;
    /**
     * The item is found with indexOf, which compares by reference because SearchImageItem does not
     * override equals. The selection listener runs after the toggle, so any count it reads is
     * already updated.
     */
    private OnClickListener cardClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            SearchImageItem item = (SearchImageItem) view.getTag();
            if (ImageResultAdapter.this.selectionMode) {
                ImageResultAdapter.this.toggleSelection(ImageResultAdapter.this.items.indexOf(item));
                if (ImageResultAdapter.this.selectionListener != null) {
                    ImageResultAdapter.this.selectionListener.onSelectionChanged();
                    return;
                }
                return;
            }
            if (ImageResultAdapter.this.itemClickListener != null) {
                ImageResultAdapter.this.itemClickListener.onItemClick(item);
            }
        }
    };

    public interface ItemClickListener {
        void onItemClick(SearchImageItem searchImageItem);
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public ImageResultAdapter(Context context, ItemClickListener itemClickListener, SelectionListener selectionListener) {
        File dataDir = AppStorage.getDataDir(context, AlertDialogFactory.IMAGE_CACHE_DIR);
        if (dataDir != null) {
            this.cacheDir = dataDir.getAbsolutePath() + "/";
        }
        this.itemClickListener = itemClickListener;
        this.selectionListener = selectionListener;
    }

    // Maps an image URL to its file in the local cache directory, dropping any query string.
    private String toCachePath(String imageName) {
        if (imageName == null) {
            return null;
        }
        String fileName = imageName.substring(imageName.lastIndexOf(47)).trim();
        int fileNameEndPos = fileName.indexOf(63, 0);
        if (fileNameEndPos != -1) {
            fileName = fileName.substring(0, fileNameEndPos);
        }
        return this.cacheDir + fileName;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // viewTypeLarge is the detail layout and viewTypeSmall the plain one, matching createItemHolder.
        return this.items.get(position).detailed ? viewTypeLarge : viewTypeSmall;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Changes only the item's flag and notifies nothing, unlike toggleSelection, so the checkbox
     * shows it only on the row's next bind.
     */
    public void setItemChecked(int position, boolean value) {
        this.items.get(position).setChecked(value);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    public void bindItem(final ImageViewHolder holder, int position) {
        String imagePath;
        // Holds the item this reused holder showed last, or null for a fresh holder, and is
        // compared by reference below.
        SearchImageItem holderTag = (SearchImageItem) holder.itemView.getTag();
        SearchImageItem newTag = this.items.get(position);
        holder.checkBox.setTag(newTag);
        holder.itemView.setTag(newTag);
        holder.dateView.setText(newTag.dateText);
        // An empty or null keyword shows a fixed fallback label dimmed to 0.6 alpha; alpha is
        // reset to 1 in the other branch because holders are reused.
        if (!TextUtils.isEmpty(newTag.keyword)) {
            holder.keywordView.setText(newTag.keyword);
            holder.keywordView.setAlpha(1.0f);
        } else {
            holder.keywordView.setText("분석된 키워드 없음");
            holder.keywordView.setAlpha(0.6f);
        }
        // Reload the thumbnail only when the holder now shows a different item
        if (holderTag != newTag) {
            // Only detailed rows fill name and subtitle, and they load from the locally cached
            // file; plain rows load straight from their remote URL.
            if (newTag.detailed) {
                holder.nameView.setText(newTag.detailName);
                holder.subtitleView.setText(newTag.detailSubtitle);
                imagePath = toCachePath(newTag.localImageName);
            } else {
                imagePath = newTag.imageUrl;
            }
            // On failure the listener puts the placeholder back with CENTER_INSIDE and returns
            // true, so Glide skips its own error handling. On success it switches to CENTER_CROP
            // and returns false, so Glide still sets the image. Scale type is set in both paths
            // because a reused holder keeps the last one.
            Glide.with(holder.thumbnail.getContext()).load(imagePath).placeholder(R.drawable.image_loading_noimg).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.thumbnail.setImageResource(R.drawable.image_loading_noimg);
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return false;
                }
            }).into(holder.thumbnail);
        }
        if (this.selectionMode) {
            // Visibility is set in both branches because recycled holders keep the previous state.
            holder.checkBox.setVisibility(View.VISIBLE);
            // toggleSelection's notifyItemChanged brings the rebind that updates this checkbox,
            // and the thumbnail is not reloaded because the tag is unchanged.
            holder.checkBox.setChecked(newTag.isChecked());
            return;
        }
        holder.checkBox.setVisibility(View.GONE);
    }

    /**
     * Copies the elements rather than keeping the list, and notifies nothing, so callers follow
     * with a data-change notification.
     */
    public void setItems(List<SearchImageItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Any viewType other than viewTypeLarge gets the plain layout.
     */
    public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ImageViewHolder itemHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == viewTypeLarge) {
            itemHolder = new ImageViewHolder(inflater.inflate(R.layout.sbi_result_item_detail, parent, false));
        } else {
            itemHolder = new ImageViewHolder(inflater.inflate(R.layout.sbi_result_item, parent, false));
        }
        itemHolder.itemView.setOnClickListener(this.cardClickListener);
        return itemHolder;
    }

    /**
     * Unchecks every item and tells the selection listener but not the adapter, so visible
     * checkboxes change only when rows are rebound.
     */
    public void clearSelection() {
        for (SearchImageItem item : this.items) {
            item.setChecked(false);
        }
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged();
        }
    }

    public int getSelectedCount() {
        int sum = 0;
        for (SearchImageItem item : this.items) {
            if (item.isChecked()) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Flips one flag, asks RecyclerView to rebind that row and returns the new state; an unchecked
     * item at position 3 becomes checked and true comes back.
     */
    public boolean toggleSelection(int position) {
        this.items.get(position).setChecked(!this.items.get(position).isChecked());
        notifyItemChanged(position);
        return isSelected(position);
    }

    public List<SearchImageItem> getSelectedItems() {
        List<SearchImageItem> selection = new ArrayList<>();
        for (SearchImageItem item : this.items) {
            if (item.isChecked()) {
                selection.add(item);
            }
        }
        return selection;
    }

    public boolean isSelected(int position) {
        return this.items.get(position).isChecked();
    }
}
