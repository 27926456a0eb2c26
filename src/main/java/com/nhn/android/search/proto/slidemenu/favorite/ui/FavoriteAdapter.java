/*
 * Feeds a RecyclerView with one cell per FavoriteItem, built in code: the icon loaded through
 * FavoriteImageLoader, the title, and a drag handle shown only in edit mode. Every change to the
 * items, the edit mode, the row limit or the new flag calls notifyDataSetChanged, so the whole
 * grid is rebound. The adapter holds its own copy of the list, and getItems hands out another
 * copy.
 */
package com.nhn.android.search.proto.slidemenu.favorite.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.proto.slidemenu.favorite.data.FavoriteImageLoader;
import com.nhn.android.search.proto.slidemenu.favorite.data.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the favorites grid (four columns). Outside edit mode at most maxRows rows show; in
 * edit mode every item shows with its drag handle. Each cell carries its FavoriteItem as tag.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ItemHolder> {

    private static final int COLUMNS = 4;

    private final Activity activity;
    private List<FavoriteItem> items;
    private boolean editMode = false;
    private boolean hasNew = false;
    /**
     * 0 or less means no row limit.
     */
    private int maxRows = 0;
    private View.OnClickListener itemClickListener;

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View handle;

        ItemHolder(View itemView, ImageView icon, TextView title, View handle) {
            super(itemView);
            this.icon = icon;
            this.title = title;
            this.handle = handle;
        }
    }

    public FavoriteAdapter(Activity activity, List<FavoriteItem> items) {
        this.activity = activity;
        // The given list is copied, so later changes to it do not reach the adapter.
        this.items = items == null ? new ArrayList<FavoriteItem>() : new ArrayList<FavoriteItem>(items);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * A copy, so a list taken before editing keeps the order it had.
     */
    public List<FavoriteItem> getItems() {
        return new ArrayList<FavoriteItem>(items);
    }

    public void setItems(List<FavoriteItem> items) {
        this.items = items == null ? new ArrayList<FavoriteItem>() : new ArrayList<FavoriteItem>(items);
        notifyDataSetChanged();
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        notifyDataSetChanged();
    }

    /**
     * Remembers whether the lab notice has something new.
     */
    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: maxRows 2 and 11 items give min(11, 4 * 2) = 8 cells; in edit mode all 11 show.
        if (editMode || maxRows <= 0) {
            return items.size();
        }
        return Math.min(items.size(), maxRows * COLUMNS);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // 8 dp above and below each cell; the icon below is 36 dp square.
        cell.setPadding(0, ScreenInfo.dp2px(8), 0, ScreenInfo.dp2px(8));
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(activity);
        cell.addView(icon, new LinearLayout.LayoutParams(ScreenInfo.dp2px(36), ScreenInfo.dp2px(36)));

        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setTextColor(0xff333333);
        cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView handle = new TextView(activity);
        // The handle carries the id item_handle_layout, so it can be looked up by id within the
        // cell.
        handle.setId(R.id.item_handle_layout);
        handle.setText("≡");
        handle.setTextColor(0xff888888);
        cell.addView(handle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The listener is read when the cell is created, so setOnItemClickListener must be called
        // before the grid builds its cells; cells already made keep the earlier listener.
        cell.setOnClickListener(itemClickListener);
        return new ItemHolder(cell, icon, title, handle);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        FavoriteItem item = items.get(position);
        // The tag is how a click on the cell finds its item; each bind also sets the cell visible
        // again, whatever a previous use left.
        holder.itemView.setTag(item);
        holder.itemView.setVisibility(View.VISIBLE);
        holder.title.setText(item.title);
        // A null imageUrl clears the icon, so a reused cell shows no stale picture.
        FavoriteImageLoader.get(activity).load(item.imageUrl, holder.icon);
        holder.handle.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }
}
