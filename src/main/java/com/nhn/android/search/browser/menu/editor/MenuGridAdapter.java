package com.nhn.android.search.browser.menu.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.browser.menu.common.MenuType;
import com.nhn.android.search.browser.menu.moremenu.MoreMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter that keeps one MoreMenuItem per position for as long as the adapter lives.
 */
public class MenuGridAdapter extends BaseAdapter {

    List<MenuType> menuTypes;
    MoreMenuItem[] items;
    View.OnTouchListener touchListener;
    GridListener listener;
    int itemHeight = 0;

    public MenuGridAdapter(List<MenuType> menuTypes, View.OnTouchListener touchListener, GridListener listener) {
        this.menuTypes = menuTypes;
        // The list must not be null here; its size fixes the number of cached item views.
        items = new MoreMenuItem[this.menuTypes.size()];
        this.touchListener = touchListener;
        this.listener = listener;
        itemHeight = ScreenInfo.dp2px(69);
    }

    /**
     * Reads menu types from the live item views, so the result reflects any reordering done on
     * them rather than the list passed in. A slot that getView has not built yet keeps its
     * original menu type.
     */
    public List<MenuType> getCurrentMenuTypes() {
        if (items != null) {
            List<MenuType> menuTypes = new ArrayList<>(items.length);
            for (int i = 0; i < items.length; i++) {
                MoreMenuItem item = items[i];
                menuTypes.add(item != null ? item.getMenuType() : this.menuTypes.get(i));
            }
            return menuTypes;
        }
        return null;
    }

    /**
     * 원본 배치정보와 맞는지 확인한다.
     *
     * @return 순서가 변경되었으면 true, 변경되지 않았으면 false
     */
    public boolean hasOrderChanged() {
        // A slot that getView has not built yet counts as unchanged.
        if (menuTypes != null) {
            for (int i = 0; i < menuTypes.size(); i++) {
                MoreMenuItem item = items[i];
                if (item != null && item.getMenuType() != menuTypes.get(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return menuTypes != null ? menuTypes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return menuTypes != null ? menuTypes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreMenuItem item;
        // convertView is ignored. Each position reuses only its own cached view, so the cached
        // views stay bound to their positions.
        if (items != null && items[position] != null) {
            item = items[position];
        } else {
            item = new MoreMenuItem(parent.getContext());
            item.setOnTouchListener(touchListener);
            item.setListener(itemListener);
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            items[position] = item;
            item.setMenuType(menuTypes.get(position));
            item.setDragMode(true);
        }

        return item;
    }

    /**
     * A long click is reported as a drag start, and a plain click as a drag end.
     */
    MoreMenuItem.MoreMenuItemListener itemListener = new MoreMenuItem.MoreMenuItemListener() {
        @Override
        public void onItemClick(View v) {
            if (listener != null) {
                listener.onItemDragEnded((MoreMenuItem) v);
            }
        }

        @Override
        public void onItemLongClick(View v) {
            if (listener != null) {
                listener.onItemDragStarted((MoreMenuItem) v);
            }
        }

        @Override
        public void onItemClickInEditMode(MoreMenuItem v) {

        }
    };

    public interface GridListener {

        /**
         * 메뉴의 드래그가 시작됐을 때 호출된다. 리스너는 이 이벤트를 참고로 다른 엑션을 제한할 수 있다.
         *
         * @param item 드래그를 시작하는 개별 메뉴 항목
         */
        void onItemDragStarted(MoreMenuItem item);


        /**
         * 드래그를 해서 메뉴의 배치를 다시 했을 때 호출된다.
         *
         * @param item 드래그로 현재 표시된 메뉴위치의 대표 항목
         */
        void onItemDragEnded(MoreMenuItem item);


    }
}
