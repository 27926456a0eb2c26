/*
 * Supplies the cells of a favorite-site grid. Each cell is built in code from a 48dp icon, a
 * one-line title and a red "X" badge at the top right that shows only in edit mode. Icons are
 * drawn on demand from the item's color and the first letter of its title or url, and are cached
 * by url. The item list comes in through setItems and is changed in place by swapItems and
 * deleteItem. Each item carries its own drag flag: a dragged item's cell is hidden until
 * clearSelection clears the flag.
 */
package com.nhn.android.search.shortcut;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.shortcut.FavoriteSiteView.FavoriteItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 자주 가는 사이트 격자의 어댑터. 칸마다 아이콘(대표색 바탕에 제목 첫 글자)과 제목을 보이고, 편집
 * 모드에서는 삭제 버튼을 보인다. 터치는 FavoriteSiteView.FavoriteRecyclerView 가 이벤트로 바꿔
 * eventListener 로 넘긴다.
 */
class FavoriteSiteAdapter extends RecyclerView.Adapter<FavoriteSiteAdapter.SiteHolder> {

    /**
     * Returned for every position by getItemViewType, so all cells share one layout.
     */
    static final int VIEW_TYPE_SITE = 105;

    /**
     * Only onDelete is called in this class, from deleteItem after the item is already gone; the
     * other callbacks go through the public eventListener field.
     */
    interface OnAdapterEventListener {
        /**
         * 편집 모드에서 삭제 버튼으로 한 칸이 지워졌을 때. count 는 남은 사이트 수.
         */
        void onDelete(int count, int rawX, int rawY);

        void onClick(int index);

        void onDrag(Point p);

        void onDrop(Point p);

        void onDragBegin(Point p);

        void onDragCancel(Point p);
    }

    /**
     * Fired by deleteItem after onDelete, when the removed item was the last one.
     */
    interface OnEmptyListener {
        void onEmpty();
    }

    /**
     * Keeps the three views made in onCreateViewHolder so binding needs no view lookups;
     * isDeleteHit also reads deleteButton.
     */
    static class SiteHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView deleteButton;

        SiteHolder(FrameLayout cell, ImageView icon, TextView title, TextView deleteButton) {
            super(cell);
            this.icon = icon;
            this.title = title;
            this.deleteButton = deleteButton;
        }
    }

    private final Activity activity;
    /**
     * After setItems this is the caller's own list, so swapItems and deleteItem change that list
     * too.
     */
    private List<FavoriteItem> items = new ArrayList<FavoriteItem>();
    /**
     * Filled by getBitmapFromCache and trimmed only by deleteItem; setItems leaves it as it is.
     */
    private final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    OnAdapterEventListener eventListener;
    private OnEmptyListener emptyListener;
    /**
     * Can only be true while editable is true, because setEditMode ANDs the two flags and
     * setEditable(false) clears it.
     */
    private boolean editMode = false;
    private boolean editable = true;
    private boolean needsAppend = false;

    FavoriteSiteAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
    }

    void setOnAdapterEventListener(OnAdapterEventListener listener) {
        eventListener = listener;
    }

    void setOnEmptyListener(OnEmptyListener listener) {
        emptyListener = listener;
    }

    /**
     * Stores the reference and does not notify, so the caller must refresh the view.
     */
    void setItems(List<FavoriteItem> items) {
        this.items = items;
    }

    /**
     * An index outside 0..size-1, such as -1 or size, gives null instead of throwing.
     */
    FavoriteItem getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * start 부터 end 까지(양끝 포함)의 항목.
     */
    List<FavoriteItem> getItemsBetween(int start, int end) {
        // subList excludes its end index, so end + 1 includes it: (2, 4) gives items 2, 3 and 4.
        // The result is a copy, so later swaps do not change it.
        return new ArrayList<FavoriteItem>(items.subList(start, end + 1));
    }

    void swapItems(int from, int to) {
        // Only the data is reordered; nothing is notified here.
        Collections.swap(items, from, to);
    }

    int getFavoriteCount() {
        return items.size();
    }

    /**
     * Every site takes one column.
     */
    int getSpanSize(int position) {
        return 1;
    }

    boolean isEditMode() {
        return editMode;
    }

    /**
     * 편집할 수 없는 격자는 편집 모드로 바뀌지 않는다.
     */
    void setEditMode(boolean editMode) {
        // setEditMode(true) on a non-editable grid leaves editMode false; badges change only when
        // cells are bound again.
        this.editMode = editMode && editable;
    }

    void setEditable(boolean editable) {
        this.editable = editable;
        // Turning editing off also leaves edit mode, and turning it back on does not restore edit
        // mode.
        if (!editable) {
            editMode = false;
        }
    }

    void setNeedsAppend(boolean needsAppend) {
        this.needsAppend = needsAppend;
    }

    /**
     * 끌던 칸을 내려놓지 못하고 끝났을 때, 숨겨 둔 칸을 다시 보인다.
     */
    void clearSelection() {
        boolean changed = false;
        for (FavoriteItem item : items) {
            if (item.isDragging()) {
                item.setDragging(false);
                changed = true;
            }
        }
        // Rebinds only when some item was actually hidden by a drag.
        if (changed) {
            notifyDataSetChanged();
        }
    }

    Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap = bitmapCache.get(url);
        // On a miss, the first item with the same url gets its icon drawn and cached. A url that
        // no item has gives null and caches nothing.
        if (bitmap == null) {
            for (FavoriteItem item : items) {
                if (TextUtils.equals(item.url, url)) {
                    bitmap = makeIcon(item);
                    bitmapCache.put(url, bitmap);
                    break;
                }
            }
        }
        return bitmap;
    }

    private Bitmap makeIcon(FavoriteItem item) {
        // Same square size as the icon view made in onCreateViewHolder.
        int size = ScreenInfo.dp2px(48.0f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A color of 0 or -1 is drawn as gray.
        canvas.drawColor(item.dominantColor == 0 || item.dominantColor == -1 ? Color.GRAY : item.dominantColor);
        // String.valueOf turns a null url into "null", so that case draws "n".
        String label = TextUtils.isEmpty(item.title) ? String.valueOf(item.url) : item.title;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is half the icon's size, centered on x = size/2 with its baseline at 2/3 of the
        // height; for size 96 that is 48px text at y 64. Math.min lets an empty label draw nothing
        // instead of throwing.
        canvas.drawText(label.substring(0, Math.min(1, label.length())), size / 2, size * 2 / 3, paint);
        return bitmap;
    }

    /**
     * 칸을 목록과 DB 에서 지운다. 남은 사이트가 없으면 emptyListener 에 알린다.
     */
    void deleteItem(int position, int rawX, int rawY) {
        // remove throws for a position outside the list. The site is dropped from the secondary
        // store and its icon from the cache, and only its slot is notified.
        FavoriteItem item = items.remove(position);
        HistoryDatabaseManager.getInstance().deleteFromSecondaryStore(item.url);
        bitmapCache.remove(item.url);
        notifyItemRemoved(position);
        if (eventListener != null) {
            // Receives the count after removal: deleting one of 3 reports 2.
            eventListener.onDelete(items.size(), rawX, rawY);
        }
        if (items.isEmpty() && emptyListener != null) {
            emptyListener.onEmpty();
        }
    }

    /**
     * (x, y) 는 칸 안의 좌표. 편집 모드에서 삭제 버튼 위이면 true.
     */
    boolean isDeleteHit(RecyclerView.ViewHolder holder, int x, int y) {
        // The cast expects a holder made by this adapter. x and y are compared against the badge's
        // bounds in the cell, its direct parent, with right and bottom excluded.
        View button = ((SiteHolder) holder).deleteButton;
        return editMode && button.getVisibility() == View.VISIBLE
                && x >= button.getLeft() && x < button.getRight() && y >= button.getTop() && y < button.getBottom();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_SITE;
    }

    @Override
    public SiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(activity);
        // Each cell is 84dp tall and as wide as its column.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(84.0f)));
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(activity);
        column.addView(icon, ScreenInfo.dp2px(48.0f), ScreenInfo.dp2px(48.0f));
        TextView title = new TextView(activity);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.DKGRAY);
        column.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cell.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView deleteButton = new TextView(activity);
        deleteButton.setText("X");
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setTextColor(Color.WHITE);
        deleteButton.setBackgroundColor(Color.RED);
        deleteButton.setContentDescription(activity.getString(R.string.acc_deletion));
        int badge = ScreenInfo.dp2px(20.0f);
        // Added after the column, so the 20dp badge is drawn on top of it.
        cell.addView(deleteButton, new FrameLayout.LayoutParams(badge, badge, Gravity.TOP | Gravity.RIGHT));
        return new SiteHolder(cell, icon, title, deleteButton);
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, int position) {
        FavoriteItem item = items.get(position);
        holder.icon.setImageBitmap(getBitmapFromCache(item.url));
        holder.title.setText(TextUtils.isEmpty(item.title) ? item.url : item.title);
        // Edit mode is applied here, so a change only shows once the cells are rebound.
        holder.deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the dragged cell's space in the grid while hiding it.
        holder.itemView.setVisibility(item.isDragging() ? View.INVISIBLE : View.VISIBLE);
    }
}
