/*
 * Shows the user's favorite sites as a grid read from the history database, with an empty-state
 * view when there are none, and lets the user open, delete and reorder them. FavoriteRecyclerView
 * turns raw touches into the adapter listener's events (click, delete, drag begin, move, drop,
 * cancel) and posts long-press messages to the handler, which switches the grid into edit mode.
 * The drag fields are shared by these callbacks: onDragBegin sets the origin, onDrag reorders the
 * grid live, and onDrop or onDragCancel ends in finishDrag, which writes the changed order back.
 * Hosts connect through the listener setters, and refresh and onActivityResult reload the grid;
 * the column count and side margins follow screen width and orientation.
 */
package com.nhn.android.search.shortcut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.control.urlinput.URLInputActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FavoriteSiteView extends LinearLayout {
    /**
     * Every constructor casts its context to this field, so building the view with a context that
     * is not an Activity throws ClassCastException.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private FavoriteSiteAdapter adapter;
    private View emptyView;

    /**
     * Host callbacks set through the setters below; each starts out null.
     */
    private OnItemClickListener onItemClickListener = null;
    private OnAddClickListener onAddClickListener = null;
    private OnEditModeListener onEditModeListener = null;
    private OnDeleteListener onDeleteListener = null;
    private RecyclerView.OnScrollListener onScrollListener = null;
    private OnDragListener onDragListener = null;

    /**
     * Set after onActivityResult has already reloaded, so the next refresh skips its own reload
     * once and clears the flag.
     */
    private boolean needsReload = false;
    /**
     * Bottom gap in pixels that the item decoration gives site cells.
     */
    private int paddingBottom = 0;
    /**
     * Side spacer views whose widths updateMargins sets from the orientation.
     */
    private View leftMargin;
    private View rightMargin;
    
    //drag and drop variables
    private ImageView dragImage;
    /**
     * Adapter position where the drag began, or -1 when onDragBegin found no site cell under the
     * finger.
     */
    private int dragOriginIndex;
    /**
     * Position the dragged item occupies right now; each move shifts the items in between, so the
     * grid always shows the pending order.
     */
    private int dropIndex; //current drop location
    /**
     * Stays true from a successful onDragBegin until finishDrag; FavoriteRecyclerView reads it to
     * learn whether a drag really started.
     */
    private boolean dropPending; //user is still doing drop gesture 
    private int touchX;
    private int touchY;

    /**
     * All three constructors run init after the cast, so the layout, grid and empty view exist as
     * soon as the view is constructed.
     */
    public FavoriteSiteView(Context context) {
        super(context);
        activity = (Activity) context;
        init();
    }

    public FavoriteSiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        init();
    }

    @SuppressLint("NewApi")
    public FavoriteSiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        init();
    }
    
    /**
     * Ends a drag and stores the order of every item between the origin and the drop slot. If the
     * database write fails, the item at the drop slot is moved back to the origin slot.
     */
    private void finishDrag(int dropIndex) {
        // The floating image is hidden and the pending flag cleared first, so the scroll listener
        // no longer treats the gesture as a drag.
        dragImage.setVisibility(View.INVISIBLE);
        dropPending = false;
        //drop 되어 있는 아이템만 갱신한다.
        int start = dragOriginIndex;
        int end = dropIndex;
        // The range is passed in ascending order whichever way the item moved; e.g. dragging from
        // 5 to 2 gives start 2 and end 5.
        if (dragOriginIndex > dropIndex) {
            start = dropIndex;
            end = dragOriginIndex;
        }
        List<FavoriteItem> modifiedItems = adapter.getItemsBetween(start, end);
        boolean succeeded = HistoryDatabaseManager.getInstance().updateOrder(modifiedItems);
        if (!succeeded) {
            // The rollback walks the item back one slot at a time; e.g. after a drag from 2 to 5,
            // the item returns to 2 and the items at 2 to 4 slide back to 3 to 5.
            moveItem(dropIndex, dragOriginIndex);
            // Only the parameter, which hides the field of the same name, changes here, so the
            // cell re-shown below is the restored origin slot.
            dropIndex = dragOriginIndex;
        }
        // The cell hidden during the drag is shown again when it is on screen; an off-screen
        // position has no holder and is skipped.
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(dropIndex);
        if (vh != null) {
            vh.itemView.setVisibility(View.VISIBLE);    
        }
        adapter.getItem(dropIndex).setDragging(false);
        if (onDragListener != null) {
            onDragListener.onDragFinished();
        }
    }
    
    /**
     * Centers the floating image on the touch point by subtracting half its measured size; e.g. a
     * 100 by 100 image at (300, 400) is translated to (250, 350).
     */
    private void moveDragImage(int downX, int downY) {
        int mx = downX - dragImage.getMeasuredWidth() / 2;
        int my = downY - dragImage.getMeasuredHeight() / 2;
        translateView(dragImage, mx, my);
    }

    private void translateView(View v, float x, float y) {
        v.setTranslationX(x);
        v.setTranslationY(y);
    }

    /**
     * Sends customTabCode when the view sits inside URLInputActivity and statsCode in every other
     * host.
     */
    private void sendStats(String statsCode, String customTabCode) {
        Context context = getContext();
        if (context != null && context instanceof URLInputActivity) 
            NClickTracker.getInstance().sendClick(customTabCode);
        else {
            NClickTracker.getInstance().sendClick(statsCode);
        }
    }

    /**
     * Moves the item at from to to, shifting the items in between; equal positions are a no-op.
     */
    private void moveItem(int from, int to) {
        if (from != to) {
            int step = from < to ? 1 : -1;
            // Adjacent swaps bubble the item along: from 1 to 4 swaps (1,2), (2,3), (3,4), so the
            // item ends at 4 and the items at 2 to 4 each move up one; from 4 to 1 walks the other
            // way.
            for (int i = from; i != to; i += step) {
                adapter.swapItems(i, i + step);
            }
            // One move notification covers the whole shift, since the net effect is a single item
            // leaving from and arriving at to.
            adapter.notifyItemMoved(from, to);
        }
    }
    
    /**
     * Returns the adapter position under (x, y). It returns -1 when the view there is not of view
     * type VIEW_TYPE_SITE, so only cells of that type can be picked up or dropped onto.
     */
    private int findPositionAt(int x, int y) {
        View view = recyclerView.findChildViewUnder(x, y);
        int position = recyclerView.getChildAdapterPosition(view);
        if (adapter.getItemViewType(position) != FavoriteSiteAdapter.VIEW_TYPE_SITE)
            position = -1;
        return position;
    }
    
    /**
     * Reads each row of the index cursor into a FavoriteItem in cursor order. It is static, so
     * reloadItems can call it without touching view state, and it returns an empty list when the
     * cursor is null or has no rows.
     */
    static List<FavoriteItem> loadFavorites() {
        List<FavoriteItem> items = new ArrayList<FavoriteItem>();

        Cursor cursor = HistoryDatabaseManager.getInstance().getIndexCursor();
        try {
            
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {

                    try {
                        FavoriteItem fi = new FavoriteItem(HistoryDatabaseManager.getTitle(cursor), HistoryDatabaseManager.getUrl(cursor), HistoryDatabaseManager
                                        .getDominantColor(cursor), HistoryDatabaseManager.getOrderNum(cursor), HistoryDatabaseManager.getTouchIconUrl(cursor));
                        items.add(fi);
                    } catch (SQLiteException e) {
                        break;
                    } catch (IllegalStateException e) {
                        break;
                    }
                } while (cursor.moveToNext() == true);
            }
        } finally {
            // The finally block closes the cursor on every path, including the early break.
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * Picks the column count from the activity's screen width in dp: up to 480dp gives 4 columns
     * (e.g. 360dp), anything wider gives 5 (e.g. 600dp).
     */
    private int getSpanCount() {
        float dp = ScreenInfo.px2dp(ScreenInfo.getWidth(activity));
        if (dp <= 480)
            return 4;
        else 
            return 5;
    }
    
    /**
     * Sets both side spacers to 30dp in landscape and 10dp in any other orientation, converted to
     * pixels. The spacers need RelativeLayout params, or the casts throw.
     */
    private void updateMargins() {
        int orientation = getContext().getResources().getConfiguration().orientation; 
        int margin = ScreenInfo.dp2px(10.0f);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            margin = ScreenInfo.dp2px(30.0f);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            margin = ScreenInfo.dp2px(10.0f);
        }
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) leftMargin.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rightMargin.getLayoutParams();
        lp1.width = margin;
        lp2.width = margin;
        leftMargin.setLayoutParams(lp1);
        rightMargin.setLayoutParams(lp2); 
    }

    /**
     * Order matters: the layout is inflated before any view is looked up, the adapter is created
     * in setupRecyclerView before reloadItems and updateLoginState use it, and the empty view is
     * found before reloadItems toggles it.
     */
    private void init() {
        inflate(activity, R.layout.favorite_site_view, this);
        setupRecyclerView();
        setupEmptyView();
        reloadItems();
        updateLoginState();
        updateMargins();
    }

    /**
     * Shows the add button in the empty state and passes its tap to the host's add listener.
     */
    private void setupEmptyView() {
        emptyView = findViewById(R.id.emptyView);
        emptyView.findViewById(R.id.btnAddShortcut).setVisibility(VISIBLE);
        emptyView.findViewById(R.id.btnAddShortcut).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClickListener.onAddClick();
            }});
        ((TextView)emptyView.findViewById(R.id.txtEmptyDesc)).setText(R.string.history_no_favorites);
        ((TextView)emptyView.findViewById(R.id.txtEmptyDesc2)).setText(R.string.history_no_favorites_add);
    }
    
    private void setupRecyclerView() {
        // The spacers are looked up here so updateMargins can size them later in init.
        leftMargin = (View) findViewById(R.id.leftMargin);
        rightMargin = (View) findViewById(R.id.rightMargin);
        layoutManager = new GridLayoutManager(activity, getSpanCount());
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // The custom recycler view gets this view as its owner, so its touch handling can reach
        // the adapter, the handler and dropPending.
        recyclerView = new FavoriteRecyclerView(this, activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FavoriteSiteAdapter(activity, recyclerView);
        adapter.setOnAdapterEventListener(adapterListener);
        // When the adapter reports it has become empty, the grid is reloaded from the database,
        // which also brings up the empty view.
        adapter.setOnEmptyListener(new FavoriteSiteAdapter.OnEmptyListener() {
            @Override
            public void onEmpty() {
                reloadItems();
            }});
        recyclerView.setOnScrollListener(defaultScrollListener);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Each position's width in columns comes from the adapter, so one cell can span several
        // columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }});
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every cell gets a 6dp gap on the left, top and right. Only items of TYPE_SITE get
                // the bottom padding set through setPaddingBottom.
                outRect.left = ScreenInfo.dp2px(6.0f);
                outRect.top = ScreenInfo.dp2px(6.0f);
                outRect.right = outRect.left;
                int index = recyclerView.getChildAdapterPosition(view);
                if (adapter.getItem(index).getType() == FavoriteItem.TYPE_SITE) {
                    outRect.bottom = paddingBottom;
                } else {
                    outRect.bottom = 0;
                }
            }});
        recyclerView.setAdapter(adapter);
        container.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    
    /**
     * Replaces the adapter's items with a fresh database read. The append flag is updated before
     * the items are set. With rows, the grid is shown and the empty view hidden; with none, only
     * the empty view is made visible.
     */
    private void reloadItems() {
        List<FavoriteItem> items = FavoriteSiteView.loadFavorites();
        int size = items.size();
        updateLoginState();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if (size > 0) {
            recyclerView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Passes every scroll event on to the host's listener. While a drag is pending, it also clears
     * the adapter's selection when the floating image leaves the list's padded area or a single
     * scroll step exceeds 30dp.
     */
    private RecyclerView.OnScrollListener defaultScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dropPending == true && dragImage != null) {
                int top = recyclerView.getPaddingTop();
                int bottomMost = recyclerView.getHeight() - recyclerView.getPaddingBottom();

                if (dragImage.getY() < top || dragImage.getY() > bottomMost || Math.abs(dy) > ScreenInfo.dp2px(30.0f)) {
                    adapter.clearSelection();
                }
            }
            if (onScrollListener != null) {
                onScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };
    
    /**
     * Sets the empty view from the adapter's current count, then reloads from the database unless
     * onActivityResult has just done so; in that case it only clears needsReload. The login state
     * is refreshed on both paths.
     */
    public void refresh() {
        if (adapter.getFavoriteCount() == 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
        if (needsReload == false) {
            updateLoginState();
            reloadItems();
        } else {
            needsReload = false;
            updateLoginState();
        }
    }
    
    /**
     * Consumes request code 5008 with RESULT_OK by reloading and returning true, and sets
     * needsReload so the following refresh skips a second reload. Every other result returns false
     * so the host can handle it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 5008:
            if (resultCode == Activity.RESULT_OK) {
                reloadItems();
                needsReload = true;
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }
    
    /**
     * Asks the adapter to append only while a user is logged in whose ID is not found in the
     * stored keyFavoriteSiteAppendUser string; when logged out, append is always off.
     */
    public void updateLoginState() {
        if (LoginManager.getInstance().isLoggedIn()) { 
            String account = LoginManager.getInstance().getUserId();
            AppPreferences pref = AppPreferences.getInstance();
            String appendUserIDs = pref.getString("keyFavoriteSiteAppendUser", "");
            if (appendUserIDs.contains(account) == false) {
                adapter.setNeedsAppend(true);
            } else {
                adapter.setNeedsAppend(false);
            }
        } else {
            adapter.setNeedsAppend(false);
        }
    }
    
    public boolean isEditMode() {
        return adapter.isEditMode();
    }
    
    public boolean isEmpty() {
        return adapter.getFavoriteCount() == 0;
    }
    
    public void resetSelection() {
        adapter.clearSelection();
    }
    
    /**
     * Reapplies the orientation margins and recomputes the columns, since the screen width in dp
     * changes on rotation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMargins();
        layoutManager.setSpanCount(getSpanCount());
    }

    /**
     * Besides switching the adapter and telling the edit-mode listener, records an edit click when
     * entering edit mode and a save click when leaving it.
     */
    public void setEditMode(boolean isEditMode) {
        adapter.setEditMode(isEditMode);
        // A full rebind redraws every cell for the new mode.
        adapter.notifyDataSetChanged();
        if (onEditModeListener != null)
            onEditModeListener.onEditModeChanged(isEditMode);
        if (isEditMode == true) 
            NClickTracker.getInstance().sendClick("fqs.edit");
        else 
            NClickTracker.getInstance().sendClick("fqs.esave");
    }
    
    /**
     * When editing is turned off and the "SECRET" lab feature is on, the empty view gets a dark
     * background with gray text. The editable flag itself is always passed on to the adapter.
     */
    public void setEditable(boolean isEditable) {
        if (!isEditable && FeatureLabManager.getInstance().isTurnedOn("SECRET")) {
            emptyView.setBackgroundColor(Color.parseColor("#323232"));
            ((TextView)emptyView.findViewById(R.id.txtEmptyDesc)).setTextColor(Color.parseColor("#999999"));
            ((TextView)emptyView.findViewById(R.id.txtEmptyDesc2)).setTextColor(Color.parseColor("#808080"));
        }
        if (adapter != null) {
            adapter.setEditable(isEditable);
        }
    }
    
    public void setOnAddClickListener(OnAddClickListener listener) {
        this.onAddClickListener = listener;
    }
    
    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }
    
    public void setOnDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }
    
    public void setOnEditModeListener(OnEditModeListener listener) {
        this.onEditModeListener = listener;
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }
    
    /**
     * Stored in pixels; the decoration applies it the next time item offsets are computed.
     */
    public void setPaddingBottom(float dp) {
        paddingBottom = ScreenInfo.dp2px(dp);
    }
    
    /**
     * Receives the adapter's events, several of them raised by FavoriteRecyclerView's touch
     * handling, and turns them into stats, host callbacks and changes to the drag state.
     */
    private FavoriteSiteAdapter.OnAdapterEventListener adapterListener = new FavoriteSiteAdapter.OnAdapterEventListener() {
        @Override
        public void onDelete(int count, int rawX, int rawY) {
                NClickTracker.getInstance().sendClick("fqs.del");
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(count);
                }
                adapter.clearSelection();
        }

        @Override
        public void onClick(int index) {
            FavoriteItem item = adapter.getItem(index);
            if (adapter.isEditMode() == true) {
                if (onItemClickListener != null) {
                    if (item.getType() == FavoriteItem.TYPE_SITE)
                        NClickTracker.getInstance().sendClick("fqs.clickfqs");
                    else
                        NClickTracker.getInstance().sendClick("fqs.clickbqs");
                    onItemClickListener.onItemClick(item.getUrl());
                    resetSelection();
                } else {
                    // turn off edit mode
                    if (item.getType() == FavoriteItem.TYPE_SITE)
                        NClickTracker.getInstance().sendClick("fqs.goeurl");
                    else
                        NClickTracker.getInstance().sendClick("fqs.gobcmd");
                    setEditMode(false);
                }
            } else {
                if (item.getType() == FavoriteItem.TYPE_SITE)
                    NClickTracker.getInstance().sendClick("fqs.clickfqs");
                else
                    NClickTracker.getInstance().sendClick("fqs.clickbqs");
                    
                onItemClickListener.onItemClick(item.getUrl());

                // A second stat follows, whose code sendStats picks from the hosting activity.
                sendStats("fqs.go", "fqs.iqsbm");
            }

        }

        @Override
        public void onDrag(Point p) {
            int x = p.x;
            int y = p.y;
            
            // Each time the finger reaches a different valid cell, the dragged item is moved
            // into it and that cell is hidden. The grid thus reorders live under the floating
            // image.
            int position = findPositionAt(x, y);
            if (position != -1 && position != dropIndex) {
                // E.g. with dropIndex 2 and the finger now over position 4, the items at 3 and 4
                // slide to 2 and 3, and the dragged item lands at 4.
                moveItem(dropIndex, position);
                dropIndex = position;
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    // The new slot holds the dragged item, so it stays hidden beneath the floating
                    // image.
                    vh.itemView.setVisibility(View.INVISIBLE);
                }
            }
            // Move drag image
            moveDragImage(x, y);
        }

        @Override
        public void onDrop(Point p) {
            int x = p.x;
            int y = p.y;
            
            // A drop over a gap or a non-site cell keeps the last slot reached during onDrag.
            int position = findPositionAt(x, y);
            if (position != -1) {
                moveItem(dropIndex, position);
                dropIndex = position;
            }
            // finishDrag saves the order of every slot between the origin and this one.
            finishDrag(dropIndex);
        }

        @Override
        public void onDragBegin(Point p) {
            int x = p.x;
            int y = p.y;
            
            dragOriginIndex = findPositionAt(x, y);
            if (dragOriginIndex != -1) {
                dropIndex = dragOriginIndex;
                if (dragImage == null) {
                    // floating copy of the dragged icon, shown above the grid
                    dragImage = new ImageView(getContext());
                    ((ViewGroup) recyclerView.getParent()).addView(dragImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                dragImage.setVisibility(View.VISIBLE);
                dragImage.setImageBitmap(
                        adapter.getBitmapFromCache(adapter.getItem(dragOriginIndex).getUrl()));
                moveDragImage(x, y);
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(dragOriginIndex);
                if (vh != null) {
                    vh.itemView.setVisibility(View.INVISIBLE);
                }
                dropPending = true;
                adapter.getItem(dragOriginIndex).setDragging(true);
                if (onDragListener != null) {
                    onDragListener.onDragStarted();
                }
            }
        }

        @Override
        public void onDragCancel(Point p) {
            if (dropPending) {
                finishDrag(dropIndex);
            }
            adapter.clearSelection();
        }
    };

    public interface OnAddClickListener {
        public void onAddClick();
    }
    /**
     * Gets the count the adapter reports on delete, and also the pressed position when a long
     * press enters edit mode.
     */
    public interface OnDeleteListener {
        public void onDelete(int count);
    }
    
    public interface OnEditModeListener {
        public void onEditModeChanged(boolean isEditMode);
    }

    public interface OnItemClickListener {
        public void onItemClick(String url);
    }

    /**
     * Brackets a drag: started after a successful onDragBegin and finished at the end of
     * finishDrag.
     */
    public interface OnDragListener {
        public void onDragStarted();

        public void onDragFinished();
    }

    /**
     * One favorite site as stored in the history database's index table. Sites read from the
     * database are of type 1; dragging marks the cell being moved.
     */
    public static class FavoriteItem {
        public static final int TYPE_SITE = 1;

        public String title;
        public String url;
        public int dominantColor;
        public String touchIconUrl;
        private int orderNum;
        private int type = TYPE_SITE;
        /**
         * Set on the item being dragged, from onDragBegin until finishDrag.
         */
        private boolean dragging = false;

        public FavoriteItem(String title, String url, int dominantColor, int orderNum, String touchIconUrl) {
            this.title = title;
            this.url = url;
            this.dominantColor = dominantColor;
            this.orderNum = orderNum;
            this.touchIconUrl = touchIconUrl;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(int orderNum) {
            this.orderNum = orderNum;
        }

        public boolean isDragging() {
            return dragging;
        }

        public void setDragging(boolean dragging) {
            this.dragging = dragging;
        }
    }
    
    
    /**
     * Handles the long-press timer for grid items.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIMER_LONGPRESS:
                int x = msg.arg1;
                int y = msg.arg2;
                // The position is looked up again from the press point when the timer fires, and a
                // press that is not over a site cell does nothing.
                int position = findPositionAt(x, y);
                if (position != -1) {
                    FavoriteItem item = adapter.getItem(position);
                    if (item != null) {
                        // Acts only when starting from normal mode. The adapter switches first,
                        // the delete listener receives the pressed position, and setEditMode(true)
                        // then rebinds, notifies the host and records the edit stat.
                        if (adapter.isEditMode() == false) {
                            adapter.setEditMode(true);
                            if (onDeleteListener != null) {
                                onDeleteListener.onDelete(position);
                            }
                            adapter.clearSelection();
                            recyclerView.requestLayout();
                            setEditMode(true);
                        }
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
        
    };
    
    /**
     * The what code of the long-press message. FavoriteRecyclerView posts it on each down and
     * removes it on a move past the slop, on up and on cancel.
     */
    private static final int MSG_TIMER_LONGPRESS = 1;

    /**
     * The grid's recycler view. It turns touches into the adapter's events: a tap is a click, or a
     * delete on the delete button in edit mode; a press held for the long-press time sends
     * MSG_TIMER_LONGPRESS to the handler above; moving after that hold in edit mode drags the cell.
     */
    static class FavoriteRecyclerView extends RecyclerView {
        private final FavoriteSiteView owner;
        /**
         * Distance in pixels the finger may wander before the press counts as a move.
         */
        private final int touchSlop;
        private int downX;
        private int downY;
        /**
         * Set once per gesture, when the finger first passes the touch slop, and reset on the next
         * down.
         */
        private boolean moved;
        /**
         * True while this gesture drives a drag; copied from the owner's dropPending right after
         * onDragBegin.
         */
        private boolean dragging;
        private boolean editModeAtDown;

        FavoriteRecyclerView(FavoriteSiteView owner, Context context) {
            super(context);
            this.owner = owner;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent e) {
            FavoriteSiteAdapter adapter = owner.adapter;
            FavoriteSiteAdapter.OnAdapterEventListener listener = adapter.eventListener;
            int x = (int) e.getX();
            int y = (int) e.getY();
            Point p = new Point(x, y);
            switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                dragging = false;
                editModeAtDown = adapter.isEditMode();
                // Any earlier pending timer is dropped so only this press can fire. The message
                // carries the down point in arg1 and arg2.
                owner.handler.removeMessages(MSG_TIMER_LONGPRESS);
                owner.handler.sendMessageDelayed(owner.handler.obtainMessage(MSG_TIMER_LONGPRESS, x, y),
                        ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. with a touch slop of 16px, a move from (100, 100) to (110, 120) passes it
                // on y, since 20 is more than 16.
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    owner.handler.removeMessages(MSG_TIMER_LONGPRESS);
                    // A drag needs edit mode and a press held for at least the long-press timeout,
                    // and it begins from the down point rather than the current one.
                    if (adapter.isEditMode() && listener != null
                            && e.getEventTime() - e.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                        listener.onDragBegin(new Point(downX, downY));
                        // When onDragBegin found no site cell, dropPending stays false and the
                        // gesture continues as an ordinary scroll.
                        dragging = owner.dropPending;
                        if (dragging) {
                            // The children and the list receive a cancel so they drop their own
                            // press and scroll state before this view takes over the gesture.
                            MotionEvent cancel = MotionEvent.obtain(e);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                    }
                }
                // Moves during a drag are consumed here and never reach super, so the list does
                // not scroll under the floating image.
                if (dragging) {
                    listener.onDrag(p);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                owner.handler.removeMessages(MSG_TIMER_LONGPRESS);
                if (dragging) {
                    dragging = false;
                    listener.onDrop(p);
                    return true;
                }
                // A press that turned into a long press (edit mode changed) is not a tap.
                if (!moved && editModeAtDown == adapter.isEditMode() && listener != null) {
                    View child = findChildViewUnder(x, y);
                    // The delete button is tested in the child's own coordinates; e.g. a tap at
                    // (250, 130) on a child whose top-left is (200, 100) is checked at (50, 30).
                    int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
                    if (position != NO_POSITION) {
                        if (adapter.isDeleteHit(getChildViewHolder(child), x - child.getLeft(), y - child.getTop())) {
                            adapter.deleteItem(position, (int) e.getRawX(), (int) e.getRawY());
                        } else {
                            listener.onClick(position);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                owner.handler.removeMessages(MSG_TIMER_LONGPRESS);
                // A cancel during a drag ends it through onDragCancel, which saves the current
                // order.
                if (dragging) {
                    dragging = false;
                    listener.onDragCancel(p);
                    return true;
                }
                break;
            }
            return super.dispatchTouchEvent(e);
        }
    }
}
