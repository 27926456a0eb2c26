/*
 * Shows a grid of favorite menu entries inside a slide-out drawer, lets the user reorder them in
 * an edit mode, and launches the entry that is tapped. init wires up the views, a four-column grid
 * and the listeners, then calls loadFavorites, which starts a server load and reads the cache. The
 * cache callback feeds setData, which indexes the entries by id in itemMap, derives visibleIds
 * through SlideMenuUtils.buildFavoriteList and rebuilds the adapter list. The load and login
 * callbacks share the drag state (dragPosition, pendingUpdate) with the handler, so a refresh that
 * arrives mid-drag is held back until the handler's end-of-drag message reloads.
 */
package com.nhn.android.search.proto.slidemenu.favorite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.plugin.NaverLabPlugin;
import com.nhn.android.search.dao.main.HomeNotiManager;
import com.nhn.android.search.dao.main.slidemenu.member.SlideMenuItem;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.mysection.MyPanelFilter;
import com.nhn.android.search.notice.NoticeDoc;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.notification.BadgeNotificator;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.slidemenu.SlideMenuDataLoader;
import com.nhn.android.search.proto.slidemenu.SlideMenuHost;
import com.nhn.android.search.proto.slidemenu.SlideMenuUtils;
import com.nhn.android.search.proto.slidemenu.favorite.data.FavoriteImageLoader;
import com.nhn.android.search.proto.slidemenu.favorite.data.FavoriteItem;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallbacks;
import com.nhn.android.search.stats.SlideMenuStats;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the slide menu lifecycle callbacks: onResume reloads and reapplies lab notice
 * settings, and onDestroy detaches the listeners that init registered.
 */
public class SlideMenuFavoriteLayout extends RelativeLayout implements SlideMenuCallbacks {

    /**
     * Host activity set by init and null before that; it is used for intents, dialogs, the cache
     * directory and the isFinishing checks that stop loads.
     */
    Activity activity;
    /**
     * Drawer that holds this panel; it is locked open while an item is dragged, so the drag
     * gesture cannot close it, and unlocked by the end-of-drag message.
     */
    DrawerLayout drawerLayout;
    /**
     * Host that beginDrag notifies through onDragStart.
     */
    SlideMenuHost slideMenuHost;

    /**
     * Container whose background setDragMode switches between grey in normal mode and white in
     * edit mode.
     */
    @DefineView(id = R.id.drag_handle)
    public View dragArea;
    @DefineView(id = R.id.favorite_list)
    public RecyclerView recyclerView;

    /**
     * 드래그 중인 아이템을 따라 움직이는 뷰
     */
    @DefineView(id = R.id.drag_thumbnail)
    public View dragView;

    @DefineView(id = R.id.thumbnail)
    public ImageView thumbnailView;

    @DefineView(id = R.id.title)
    public TextView titleView;

    @DefineView(id = R.id.normal_header)
    public View normalHeader;

    @DefineView(id = R.id.btn_edit)
    public View editButton;

    @DefineView(id = R.id.btn_more)
    public View moreButton;

    @DefineView(id = R.id.btn_cancel)
    public View cancelButton;

    @DefineView(id = R.id.edit_header)
    public View editHeader;

    @DefineView(id = R.id.btn_save)
    public View saveButton;

    @DefineView(id = R.id.btn_more_menu)
    public View moreMenuButton;

    @DefineView(id = R.id.empty_view)
    public View emptyView;

    /**
     * All menu entries from the latest setData, keyed by id; buildFavoriteList and updateItems
     * look ids up here. onDestroy sets it to null, which is why later code checks it for null.
     */
    private Map<String, SlideMenuItem> itemMap = new HashMap<String, SlideMenuItem>();
    /**
     * List last handed to the adapter; each updateItems call replaces it with a new list.
     */
    List<FavoriteItem> items;
    /**
     * Ids actually shown, as chosen by buildFavoriteList; show also sends them with the exposure
     * statistics.
     */
    private List<String> visibleIds = new ArrayList<String>();

    /**
     * Id list passed to setData (the loader's default ids), used as input to buildFavoriteList.
     */
    private List<String> favoriteIds = new ArrayList<String>();
    /**
     * Limits passed to buildFavoriteList. setData overrides each one only with a positive value,
     * so the 0 maxRow from the cache callback keeps maxRows at 3.
     */
    private int maxItems =  19;
    private int maxRows = 3;

    /* 드래그 중인 아이템의 위치 */
    int dragPosition = -1;

    /* 드래그 중이라 반영하지 못하고 기다리고 있는 데이터 갱신이 있는가? */
    boolean pendingUpdate = false;

    int dragTargetPosition = -1;

    /**
     * Vertical grid with four columns, created in init.
     */
    private GridLayoutManager layoutManager;
    /**
     * Snapshot of the adapter list taken when edit mode starts. cancelEdit restores it and
     * hasChanges compares against it; leaving edit mode sets it back to null.
     */
    private List<FavoriteItem> savedItems;
    /**
     * Created by the first updateItems call and null until then, so most callers check it before
     * use.
     */
    FavoriteAdapter adapter;
    /**
     * Reset confirmation dialog, built on first use and shown again on later requests.
     */
    AlertDialog dialog;

    /**
     * Taps are ignored in edit mode, so touching a cell while reordering launches nothing, and
     * views whose tag is not a FavoriteItem are ignored too.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter != null && adapter.isEditMode()) {
                return;
            }

            if(v.getTag()  instanceof FavoriteItem == false){
                return;
            }

            FavoriteItem item = (FavoriteItem) v.getTag();
            handleItemClick(item.menuItem);
        }
    };

    /**
     * Centres the floating drag view on the given point by subtracting half its measured size. For
     * example, a 200x100 view at (300, 400) is translated to (200, 350). Before the first measure
     * pass the measured size is 0, so no offset is applied.
     */
    private void moveDragView(float x, float y) {
        if (dragView != null) {
            int width = dragView.getMeasuredWidth();
            int height = dragView.getMeasuredHeight();
            x -= width / 2;
            y -= height / 2;
            dragView.setTranslationX(x);
            dragView.setTranslationY(y);
        }
    }

    /**
     * Forwards the count to the badge notifier and sends zero or negative counts as 0; for
     * example, -1 is sent as 0.
     */
    private void updateBadge(int count) {
        if (count > 0) {
            BadgeNotificator.getInstance().broadcastBadgeEvent(activity.getApplicationContext(), count);
        } else {
            BadgeNotificator.getInstance().broadcastBadgeEvent(activity.getApplicationContext(), 0);
        }
    }

    private void handleItemClick(SlideMenuItem item) {
        // type 2: 앱 실행 항목
        if(item.type == 2){
            if(TextUtils.isEmpty(item.packageName) == false){
                if(!SlideMenuUtils.isAppInstalled(activity, item.packageName)){
                    UriActionRunner.launchGooglePlay(activity, item.packageName);
                }else{
                    if(!TextUtils.isEmpty(item.intentUrl)){
                        try {
                            // indexOf returning 0 means the URL begins with the intent scheme, so
                            // it is read as a full Intent description instead of a plain data URI.
                            if(item.intentUrl.indexOf("intent://") == 0){
                                Intent go = Intent.parseUri(item.intentUrl, 0);
                                activity.startActivity(go);
                            }else{
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(item.intentUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            SlideMenuUtils.openStore(activity, item.packageName);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            SlideMenuUtils.openStore(activity, item.packageName);
                        }
                    }else{
                        SlideMenuUtils.openStore(activity, item.packageName);
                    }
                }
            }
        }else{
            if (!TextUtils.isEmpty(item.url)) {
                // urlMatcher is created in init from the host activity.
                if(urlMatcher.isMatchedURL(item.url)){
                    Intent intent = new Intent(activity, NaverLabActivity.class);
                    activity.startActivity(intent);
                }else {
                    BrowserLauncher.openInAppBrowser(activity, item.url);
                }
            }
        }
    }

    public SlideMenuFavoriteLayout(Context context) {
        super(context);
    }

    public SlideMenuFavoriteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the floating view to the touched cell, fills it with that item's image and title,
     * centres it on (x, y) and shows it. It then records the adapter position, locks the drawer
     * open and notifies the host before returning true. If a view is missing or the tag is not a
     * FavoriteItem it returns false, and in the second case only the layout size has been changed.
     */
    private boolean beginDrag(View targetView, int x, int y) {
        if (targetView != null && dragView != null && thumbnailView != null && titleView != null) {
            int width = targetView.getWidth();
            int height = targetView.getHeight();
            android.view.ViewGroup.LayoutParams params = dragView.getLayoutParams();
            params.width = width;
            params.height = height;
            Object tag = targetView.getTag();
            if (tag instanceof FavoriteItem) {
                FavoriteItem item = (FavoriteItem) tag;
                FavoriteImageLoader.get(getContext()).load(item.imageUrl, thumbnailView);
                titleView.setText(item.title);
                moveDragView(x, y);
                dragView.setVisibility(View.VISIBLE);
                int fromPos = recyclerView.getChildAdapterPosition(targetView);
                // Message 1 hides the original cell from the handler, on a later pass of the
                // message loop rather than inside the current touch handling.
                handler.obtainMessage(1, fromPos, 0, targetView).sendToTarget();
                // A dragPosition other than -1 marks a drag in progress; the load and login
                // callbacks check it to defer their refresh.
                dragPosition = fromPos;
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
                if (slideMenuHost != null) {
                    slideMenuHost.onDragStart();
                }
                return true;
            }
        }
        return false;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    };

    /**
     * Hit-tests screen coordinates against the cell's item_handle_layout child using its on-screen
     * position, with the edges counting as inside. For example, a 40x40 handle at (100, 200)
     * accepts x from 100 to 140 and y from 200 to 240. Returns false when the view or the handle
     * is absent.
     */
    private boolean isPointInDragHandle(View v, int x, int y) {
        if (v != null) {
            View handle = v.findViewById(R.id.item_handle_layout);
            if (handle != null) {
                int[] pos = new int[2];
                handle.getLocationOnScreen(pos);
                final int left = pos[0];
                final int top = pos[1];
                final int right = left + handle.getWidth();
                final int bottom = top + handle.getHeight();
                if (!(x < left || x > right || y < top || y > bottom)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 일반 모드에서 쓰는 데코레이션
    RecyclerView.ItemDecoration dragDecoration = new RecyclerView.ItemDecoration() {
    };

    // 편집 모드에서 쓰는 데코레이션
    RecyclerView.ItemDecoration editDecoration = new RecyclerView.ItemDecoration() {
    };

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates this view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // 드래그 시작
                    final View view = (View) msg.obj;
                    if (view != null) {
                        // INVISIBLE rather than GONE keeps the cell's slot in the grid while its
                        // copy floats.
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                // Ends a drag. dragPosition goes back to -1, the drawer unlocks, and the floating
                // view hides. The cache is reloaded and the list rebuilt from itemMap only outside
                // edit mode, so edits in progress are not overwritten.
                case 4: { // 드래그 종료
                    dragPosition = -1;
                    if (drawerLayout != null) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                    if (dragView != null) {
                        dragView.setVisibility(View.GONE);
                    }
                    if (itemMap != null && (adapter == null || !adapter.isEditMode())) {
                        reload();
                        visibleIds = SlideMenuUtils.buildFavoriteList(itemMap, favoriteIds, maxItems, maxRows);
                        SlideMenuFavoriteLayout.this.updateItems(visibleIds);
                        if (adapter != null) {
                            adapter.setMaxRows(maxRows);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Maps each header button to its action: edit enters edit mode, more opens an in-app page,
     * cancel restores the snapshot, save stores the order, and the more-menu button asks before
     * resetting. Each binding is skipped if its view was not mapped.
     */
    private void bindClickListeners() {
        if (editButton != null) {
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableDragMode();
                }
            });
        }

        if (moreButton != null) {
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMoreMenu();
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelEdit();
                }
            });
        }

        if (saveButton != null) {
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEdit();
                }
            });
        }

        if (moreMenuButton != null) {
            moreMenuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog();
                }
            });
        }
    }

    /**
     * Confirming clears the default favorites, leaves edit mode and reloads; the negative button
     * only dismisses the dialog.
     */
    private void showConfirmDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.favorite_reset_confirm)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.favorite_reset, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            SlideMenuUtils.clearDefaultFavorites();
                            setDragMode(false);
                            reload();
                        }
                    })
                    .create();
        }
        dialog.show();
    }

    private void enableDragMode() {
        setDragMode(true);
    }

    private void openMoreMenu() {
        BrowserLauncher.openInAppBrowser(activity, "https://m.portal.example/aside/more.html?type=sub");
    }

    /**
     * Puts the snapshot taken by setDragMode(true) back into the adapter. This must happen before
     * setDragMode(false), because that call sets savedItems to null.
     */
    private void cancelEdit() {
        if (adapter != null) {
            adapter.setItems(savedItems);
        }
        setDragMode(false);
    }

    /**
     * Stores and syncs the ids in adapter order only when hasChanges reports a difference. The
     * toast and leaving edit mode happen either way.
     */
    private void saveEdit() {
        if (hasChanges()) {
            if (adapter != null) {
                List<FavoriteItem> updateItems = adapter.getItems();
                List<String> ids = new ArrayList<String>();
                for (FavoriteItem item : updateItems) {
                    ids.add(item.menuItem.id);
                }
                SlideMenuUtils.saveFavorites(ids);
                SlideMenuUtils.syncFavorites(ids, false);
            }
        }
        Toast.makeText(activity, "즐겨찾기 서비스가 변경되었습니다.", Toast.LENGTH_SHORT).show();
        setDragMode(false);
    }

    /**
     * Compares the current adapter list with the snapshot, first by size and then element by
     * element using reference identity (!=) rather than equals. A reorder such as [A, B] to [B, A]
     * therefore counts as a change. Returns false when there is no snapshot, no adapter or no
     * current list.
     */
    private boolean hasChanges() {
        if(savedItems!=null && adapter!=null) {
            final List<FavoriteItem> currentItems = adapter.getItems();

            if(currentItems != null){
                final int size = currentItems.size();
                if(size != savedItems.size()){
                    return true;
                }

                for (int iter = 0; iter < size; iter++) {
                    if(currentItems.get(iter) != savedItems.get(iter)) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Applies the latest notice document to the lab features. It checks device support and the
     * notice first, then sets the new flag, applies removals, restorations and per-feature
     * configuration values, and finally stores the received revision.
     */
    private void applyLabFeatures() {

        if (!DeviceUtils.isSupported()) {
            return;
        }

        NoticeDoc noticeDoc = NoticeManager.getInstance().getNotice();
        if(noticeDoc==null) {return;}

        int savedRevision = AppPreferences.getInstance().getInt("keyLabFeatureRecvRev", 0);
        int appliedRevision = AppPreferences.getInstance().getInt("keyLabFeatureSavedRev", 0);

        // When the received revision equals the applied one and is positive, the new flag is
        // cleared. For example, both at 5 gives hasNew false, while both at 0 leaves the notice's
        // own flag.
        if (savedRevision == appliedRevision && savedRevision > 0) {
            noticeDoc.hasNew = false;
        }

        if(adapter!=null){
            adapter.setHasNew(noticeDoc.hasNew);
        }

        if (noticeDoc.removedFeatures != null && !noticeDoc.removedFeatures.isEmpty()) {
            for (NoticeDoc.RemovedFeature f : noticeDoc.removedFeatures) {
                FeatureLabManager.getInstance().removeFeature(getContext(), f.code);
            }
        }

        if (noticeDoc.cancelRemovedFeatures != null && !noticeDoc.cancelRemovedFeatures.isEmpty()) {
            for (NoticeDoc.RemovedFeature f : noticeDoc.cancelRemovedFeatures) {
                FeatureLabManager.getInstance().restoreFeature(getContext(), f.code);
            }
        }

        if (noticeDoc.configurations != null && !noticeDoc.configurations.isEmpty()) {
            // Keeps the last MYSECTION/maxSize value found in the list; it is applied once after
            // the loop and only if it is non-empty.
            String maxValue = "";
            for (NoticeDoc.NoticeConfiguration config : noticeDoc.configurations) {
                if (TextUtils.isEmpty(config.code) || TextUtils.isEmpty(config.key)) {
                    continue;
                }

                FeatureBase f = FeatureLabManager.getInstance().getFeature(config.code);
                if (f != null) {
                    f.onValueChanged(config.key, config.value);
                }

                if (TextUtils.equals(config.code, "MYSECTION") && TextUtils.equals(config.key, "maxSize")) {
                    maxValue = config.value;
                }
            }
            if (!TextUtils.isEmpty(maxValue)) {
                MyPanelFilter.getInstance().setMaxCount(maxValue);
            }
        }

        // Only the received revision is stored here; comparing it with the applied one on the next
        // call decides hasNew.
        if(noticeDoc.revision > 0){
            AppPreferences.getInstance().putInt("keyLabFeatureRecvRev", noticeDoc.revision);
        }

    }

    /**
     * Switches between edit and normal layout. It swaps the item decorations, sets padding (10, 7,
     * 10, 8 dp in edit mode, zero otherwise) and the background, tells the adapter, swaps the
     * headers and hides the floating view. Entering edit mode snapshots adapter.getItems() into
     * savedItems; leaving it clears the snapshot and flushes a deferred update through
     * cancelPendingUpdate.
     */
    private void setDragMode(boolean flag) {

        if (recyclerView != null && dragArea != null) {
            if (!flag) {
                recyclerView.removeItemDecoration(editDecoration);
                recyclerView.addItemDecoration(dragDecoration);
                recyclerView.setPadding(0, 0, 0, 0);
                dragArea.setBackgroundColor(0xfff5f5f5);
            } else {

                recyclerView.removeItemDecoration(dragDecoration);
                recyclerView.addItemDecoration(editDecoration);
                recyclerView.setPadding(ScreenInfo.dp2px(10.0f), ScreenInfo.dp2px(7.0f), ScreenInfo.dp2px(10.0f), ScreenInfo.dp2px(8.0f));
                dragArea.setBackgroundColor(0xffffffff);
            }
        }
        if (adapter != null) {
            adapter.setEditMode(flag);
        }

        if (flag) {
            if (adapter != null) {
                savedItems = adapter.getItems();
            } else {
                savedItems = null;
            }
        } else {
            savedItems = null;
            if (pendingUpdate) {
                cancelPendingUpdate();
            }
        }

        if (normalHeader != null) {
            normalHeader.setVisibility(flag ? View.GONE : View.VISIBLE);
        }

        if (editHeader != null) {
            editHeader.setVisibility(flag ? View.VISIBLE : View.GONE);
        }

        if(dragView != null){
            dragView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the panel visible, reloads from the cache and reports exposure. userInit is true when
     * the user has a saved favorites list, and the visibleIds sent are whatever they are once
     * reload returns.
     */
    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        reload();
        boolean userInit = SlideMenuUtils.getSavedFavorites() != null;

        SlideMenuStats stats = new SlideMenuStats();
        stats.sendFavoriteExposure(userInit, visibleIds);
    }

    /**
     * Sets the activity, drawer and host that the other methods rely on, maps the annotated views
     * and sets up the grid. It then puts the panel into normal mode, starts the first load and
     * registers the login, notification and notice listeners that onDestroy removes.
     */
    public void init(final Activity activity, DrawerLayout drawerLayout, final SlideMenuHost host) {
        urlMatcher = new NaverLabPlugin(activity);
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        slideMenuHost = host;
        AutoViewMapper.mappingViews(this, this);
        layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Items moving during a reorder animate over 200 ms.
        recyclerView.getItemAnimator().setMoveDuration(200L);
        recyclerView.addOnScrollListener(scrollListener);

        bindClickListeners();
        setDragMode(false);
        loadFavorites(true);

        LoginManager.getInstance().addLoginEventListener(loginListener);

        HomeNotiManager.addListener(favoriteChangeListener);

        NoticeManager.getInstance().setCallback(new NoticeManager.NoticeCallback() {
            @Override
            public void onNoticeLoaded() {
                applyLabFeatures();
            }
        });

    }


    private NaverLabPlugin urlMatcher;

    /**
     * Of all the counts reported, only meCount is used; it is forwarded to the badge.
     */
    private HomeNotiManager.NotiListener favoriteChangeListener = new HomeNotiManager.NotiListener() {
        @Override
        public void onNotiCountChanged(boolean isMeNew, boolean isCafeNew, int meCount, int mailCount, int noteCount, int mileageCount, int bizCount) {
            updateBadge(meCount);
        }
    };

    /**
     * Builds a new FavoriteItem for each id, bound to the entry looked up in itemMap. On the first
     * call it creates the adapter with the click listener; later calls swap the list into the
     * existing adapter. A null id list leaves everything unchanged.
     */
    public void updateItems(List<String> visibleIds) {
        if (visibleIds != null) {
            if (items != null) {
                items.clear();
            }
            items = new ArrayList<FavoriteItem>();
            for (String id : visibleIds) {
                SlideMenuItem menuItem = itemMap.get(id);
                if (id != null) {
                    FavoriteItem createFavItem = new FavoriteItem();
                    createFavItem.bind(menuItem);
                    items.add(createFavItem);
                }
            }
            if (adapter == null) {
                adapter = new FavoriteAdapter(activity, items);
                adapter.setOnItemClickListener(itemClickListener);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }
        }
    }

    /**
     * Rebuilds itemMap from itemList, where a later duplicate id overwrites an earlier one, and
     * updates the limits only with positive values. It then recomputes visibleIds, rebuilds the
     * list and hides the empty view. Does nothing once onDestroy has set itemMap to null.
     */
    public void setData(List<SlideMenuItem> itemList, List<String> menuFavoriteIds, int maxCount, int maxRow) {
        if (itemMap != null) {
            itemMap.clear();
            for (SlideMenuItem menuItem : itemList) {
                itemMap.put(menuItem.id, menuItem);
            }

            if(maxCount > 0){
                maxItems = maxCount;
            }

            if(maxRow > 0){
                maxRows = maxRow;
            }

            favoriteIds = menuFavoriteIds;
            visibleIds = SlideMenuUtils.buildFavoriteList(itemMap, favoriteIds, maxItems, maxRows);
            updateItems(visibleIds);
            adapter.setMaxRows(maxRows);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns at once if the activity is finishing. The first time ever (preference flag unset) it
     * wipes the loader cache and the default favorites. With firstLoad it also starts a server
     * load whose callback reloads, or marks pendingUpdate during a drag. It always reads the cache
     * afterwards, passing setData a maxRow of 0 so the current maxRows stays.
     */
    public void loadFavorites(boolean firstLoad) {
        if (activity.isFinishing()) {
            return;
        }

        File cacheDir = activity.getCacheDir();
        if (!AppPreferences.getInstance().getBoolean("keyNewSlideMenuFavoriteList", false)) {
            // 처음 한 번은 기존 캐시와 즐겨찾기를 초기화한다.
            new SlideMenuDataLoader().clearCache(cacheDir);
            SlideMenuUtils.clearDefaultFavorites();
            AppPreferences.getInstance().putBoolean("keyNewSlideMenuFavoriteList", true);
        }

        if (firstLoad) {
            boolean gotFromServer = new SlideMenuDataLoader().loadFromServer(new SlideMenuDataLoader.DataCallback() {
                @Override
                public void onLoaded(int flag) {
                    // Once set, pendingUpdate stays true until cancelPendingUpdate clears it, so a
                    // second load during the same drag is deferred as well.
                    if (pendingUpdate || dragPosition != -1) {
                        pendingUpdate = true;
                    } else {
                        reload();
                    }
                }
            }, cacheDir);
            if (!gotFromServer) {
            }
        }

        boolean loadFromCache = new SlideMenuDataLoader().loadFromCache(new SlideMenuDataLoader.DataCallback() {
            @Override
            public void onLoaded(int flag) {
                setData(SlideMenuDataLoader.getItems(), SlideMenuDataLoader.getDefaultIds(), SlideMenuDataLoader.getMaxCount(), 0);
            }
        }, cacheDir);
        // A failed cache read with nothing loaded yet shows the empty view instead of a blank
        // grid.
        if (!loadFromCache) {
            if (itemMap != null && itemMap.isEmpty()) {
                if (emptyView instanceof ViewStub) {
                    // The stub is replaced by its inflated view, so later calls skip inflation and
                    // only show it.
                    emptyView = ((ViewStub)emptyView).inflate();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A login event rebuilds the list from the entries already in itemMap without reloading, and
     * is deferred like a server load while a drag runs. Other events, and events arriving while
     * the activity is finishing, are ignored.
     */
    final LoginEventListener loginListener = new LoginEventListener() {
        @Override
        public void onLoginEvent(int event, String result) {
            if (event != LoginManager.EVENT_LOGIN) {
                return;
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (itemMap != null) {
                if (pendingUpdate || dragPosition != -1) {
                    pendingUpdate = true;
                } else {
                    visibleIds = SlideMenuUtils.buildFavoriteList(itemMap, favoriteIds, maxItems, maxRows);
                    updateItems(visibleIds);
                    if (adapter != null) {
                        adapter.setMaxRows(maxRows);
                    }
                }
            }
        }
    };

    /**
     * Back in edit mode discards the edits, the same way the cancel button does.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isEditMode()) {
            cancelEdit();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {
    }

    /**
     * Reloads cached data and reapplies the notice each time the screen resumes.
     */
    @Override
    public void onResume() {
        reload();
        applyLabFeatures();
    }

    /**
     * Unregisters the three listeners added in init and clears the lists. itemMap and items become
     * null, which the null checks on itemMap in setData, the handler and loginListener allow for.
     */
    @Override
    public void onDestroy() {
        LoginManager.getInstance().removeLoginEventListener(loginListener);
        HomeNotiManager.removeListener(favoriteChangeListener);
        NoticeManager.getInstance().setCallback(null);
        if (itemMap != null) {
            itemMap.clear();
            itemMap = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }

        if (savedItems != null) {
            savedItems.clear();
            savedItems = null;
        }
    }

    /**
     * Reads only the cache; the server is contacted only by loadFavorites(true) from init.
     */
    public void reload() {
        loadFavorites(false);
    }

    /**
     * Acts only when an update was deferred: it clears the flag, drops queued messages with code 5
     * and posts message 4, so the handler resets the drag state and rebuilds from a fresh reload.
     */
    public void cancelPendingUpdate() {
        if (pendingUpdate) {
            pendingUpdate = false;
            handler.removeMessages(5);
            handler.obtainMessage(4).sendToTarget();
        }
    }

}
