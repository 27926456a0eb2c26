/*
 * Horizontal row of equally weighted toolbar buttons, one ToolbarView per MenuType, built once
 * from the saved menu list and then reused. Later lists are applied by retyping the existing views
 * in place, so the button count never grows after buildItems. itemsByType maps each type to its
 * view, and menuTypes records the last list applied. Second-window mode removes HOME and disables
 * OPENPAGE. disableItems and enableItems swap REFRESH with PAUSE and detach or restore click
 * listeners.
 */
package com.nhn.android.search.browser.menu.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.menu.common.MenuClickListener;
import com.nhn.android.search.browser.menu.common.MenuType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BrowserToolbar extends FrameLayout {

    /**
     * The LinearLayout made in buildItems; setSecond removes views from it directly.
     */
    protected ViewGroup toolbarContainer = null;

    // 메뉴 클릭 이벤트 핸들러
    protected MenuClickListener menuClickListener = null;

    // UI메뉴아이템 각각의 핸들, 이벤트, 배치등 정보
    protected List<ToolbarView> menuItems = null;

    // 마지막으로 적용된 메뉴정보
    protected List<MenuType> menuTypes = null;

    // 각 메뉴타입에 따른 뷰 인스턴스를 얻기 위한 매핑
    protected HashMap<MenuType, ToolbarView> itemsByType;

    /**
     * Set by setSecond. While it is true, applyMenuList skips HOME and keeps OPENPAGE disabled.
     */
    protected boolean secondMode = false;

    public BrowserToolbar(Context context) {
        super(context);
        init(context);
    }

    public BrowserToolbar(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        init(context);
    }

    /**
     * Only OPENPAGE is affected: in second mode it is disabled right after applyMenuList has
     * enabled it.
     */
    private void updateItemState(MenuType menu, ToolbarView item) {

        if (!secondMode)
            return;

        if (item == null)
            return;

        switch (menu) {
            case OPENPAGE:
                item.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * 새로운 메뉴아이템리스트를 적용한다. 전체를 바꾸는것이 아니고 이미 표시중인 아이템의 타입만을 교체하는 방식
     * 
     * @param menuList
     *            새로적용될 메뉴리스트
     */
    private void applyMenuList(List<MenuType> menuList) {
        // There is nothing to retype before buildItems has created the views.
        if (menuItems == null)
            return;

        // 새로 적용되는 메뉴리스트. 기존의 메뉴에 비해 개수가 달라질 수 있기때문에 하나의 리스트로 관리
        List<MenuType> targetMenuList = new ArrayList<MenuType>();

        // Rebuilt from scratch so that types missing from the new list no longer resolve to a
        // view.
        itemsByType = new HashMap<MenuType, ToolbarView>(); // 리셋

        List<MenuType> disableMenuList = null;

        if (menuList != null) {
            int position = 0;
            // i walks the new list while position walks the existing views, and the loop ends when
            // either runs out. With 5 views and 6 types, the sixth type is ignored. With 3 types,
            // views 4 and 5 keep their old types but drop out of itemsByType and menuTypes.
            for (int i = 0; i < menuList.size() && position < menuItems.size(); i++) {
                MenuType menu = menuList.get(i);

                // HOME uses up no view here, so the next type takes this position.
                if (secondMode && menu == MenuType.HOME) { // 2창일때 HOME 건너뜀
                    continue;
                }

                ToolbarView view = menuItems.get(position);

                // 기존 메뉴가 비활성화 상태였으면 그 메뉴타입을 기억해둠
                if (!view.isEnabled()) {
                    if (disableMenuList == null) {
                        disableMenuList = new ArrayList<MenuType>();
                    }

                    // The view's old type is recorded, not the new one. If that type reappears
                    // anywhere in the new list, the view now holding it is disabled again below.
                    disableMenuList.add(view.getMenuType());
                }

                view.setMenuType(menu);
                view.setEnabled(true); // 저장된 타입정보에 이 아이템이 있으면 활성화
                if (secondMode) {
                    updateItemState(menu, view);
                }
                targetMenuList.add(menu);
                itemsByType.put(menu, view);

                position++;
            }

            // 교체 전 비활성상태였던 메뉴들은 교체 후에도 비활성상태 유지
            if (disableMenuList != null) {
                ToolbarView tb;
                for (int idx = 0; idx < disableMenuList.size(); idx++) {
                    if (itemsByType == null) {
                        continue;
                    }

                    tb = itemsByType.get(disableMenuList.get(idx));
                    if (tb == null)
                        continue;

                    tb.setEnabled(false);
                }
            }
        }

        // Holds only the types actually placed, without HOME in second mode; hasMenuChanged
        // compares against it.
        menuTypes = targetMenuList;
        invalidate(); // 타입과 핸들러변경에의한 새로운UI반영
    }

    /**
     * Detaches or restores the shared listener on every item except TRANSLATOR, DICTIONARY,
     * BOOKMARK, SETTING and MORE, which keep theirs either way.
     */
    private void updateClickListeners(boolean disableMode) {
        if (menuItems == null)
            return;

        for (int i = 0; i < menuItems.size(); i++) {
            ToolbarView item = menuItems.get(i);

            switch (item.getMenuType()) {
                case TRANSLATOR:
                case DICTIONARY:
                case BOOKMARK:
                case SETTING:
                case MORE:
                    continue;
            }

            item.setMenuClickListener(disableMode ? null : menuClickListener);
        }
    }

    /**
     * A new params object is made for each item.
     */
    private LinearLayout.LayoutParams createItemLayoutParams() {
        // A weight of 1 on every item splits the width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER;

        return layoutParams;
    }

    public ToolbarView getItem(int index) {
        return (index < 0 || menuItems == null || index >= menuItems.size()) ? null : menuItems.get(index);
    }

    /**
     * Retypes the view holding REFRESH to PAUSE and moves its map entry. When no view holds
     * REFRESH, for example after an earlier swap, nothing changes.
     */
    public void swapRefreshToPause() {
        if (itemsByType == null) {
            return;
        }

        ToolbarView refreshItem = itemsByType.get(MenuType.REFRESH);

        if (refreshItem == null) {
            return;
        }

        itemsByType.remove(MenuType.REFRESH);
        refreshItem.setMenuType(MenuType.PAUSE);
        itemsByType.put(MenuType.PAUSE, refreshItem);
    }

    void init(Context context) {

        List<MenuType> menuList;

        if (this.isInEditMode()) { // 툴바 디자인 에디터 환경
            menuList = Arrays.asList(CustomToolbarData.TOOLBAR_MENUS);

        }
        else {
            menuList = CustomToolbarData.getInstance().getToolbarMenus(true);
        }

        buildItems(context, menuList);
    }

    /**
     * Adds one ToolbarView per type, in list order, to a 42 dp high horizontal container inside
     * this FrameLayout. A type listed twice gets two views, but the map keeps only the later one.
     * menuTypes keeps the caller's list object itself.
     */
    void buildItems(Context context, List<MenuType> menuList) {
        LinearLayout baseContainer = new LinearLayout(context);
        baseContainer.setOrientation(LinearLayout.HORIZONTAL);
        baseContainer.setBackgroundResource(R.drawable.toolbar_edit_top);

        menuItems = new ArrayList<ToolbarView>();
        itemsByType = new HashMap<MenuType, ToolbarView>();

        MenuType type;
        ToolbarView icon;
        for (int i = 0; i < menuList.size(); i++) {
            type = menuList.get(i);
            icon = new ToolbarView(getContext());
            icon.setMenuType(type);
            baseContainer.addView(icon, createItemLayoutParams());

            menuItems.add(icon);
            itemsByType.put(type, icon);
        }

        int height = ScreenInfo.dp2px(42.0f);

        this.addView(baseContainer, ViewGroup.LayoutParams.MATCH_PARENT, height);
        toolbarContainer = baseContainer;
        menuTypes = menuList;
    }

    /**
     * 원하는 액션의 아이템을 선택적으로 사용 가능하도록 적용한다
     * 
     * @param menuType
     *            선택적 적용대상
     * @param bEnabled
     *            활성화 여부
     */
    public void setItemEnabled(MenuType menuType, boolean bEnabled) {
        if (itemsByType == null) {
            return;
        }

        ToolbarView toolbarView = itemsByType.get(menuType);
        if (toolbarView != null) {
            toolbarView.setEnabled(bEnabled);
        }
    }

    /**
     * Items whose type reports isMovableToOtherMenuPanel keep their state; all the others take the
     * given state.
     */
    public void setItemsEnabled(boolean enabled) {
        if (menuItems == null) {
            return;
        }

        ToolbarView view;

        for (int i = 0; i < menuItems.size(); i++) {
            view = menuItems.get(i);

            if (view.getMenuType().isMovableToOtherMenuPanel()) {
                continue;
            }

            view.setEnabled(enabled);
        }
    }

    /**
     * Applies to every item; passing false sets null, which removes any earlier touch listener.
     */
    public void setTouchListenerEnabled(boolean enabled, OnTouchListener listener) {
        if (menuItems == null) {
            return;
        }

        ToolbarView toolbarView = null;
        OnTouchListener touchListener;
        for (int i = 0; i < menuItems.size(); i++) {
            toolbarView = menuItems.get(i);
            if (enabled) {
                touchListener = listener;
            } else {
                touchListener = null;
            }

            toolbarView.setOnTouchListener(touchListener);
        }
    }

    public void swapPauseToRefresh() {
        if (itemsByType == null) {
            return;
        }

        ToolbarView pauseItem = itemsByType.get(MenuType.PAUSE);

        if (pauseItem == null) {
            return;
        }

        itemsByType.remove(MenuType.PAUSE);
        pauseItem.setMenuType(MenuType.REFRESH);
        itemsByType.put(MenuType.REFRESH, pauseItem);
    }

    /**
     * Turns REFRESH into PAUSE and stops most items from reacting to clicks; enableItems reverses
     * both steps.
     */
    public void disableItems() {
        swapRefreshToPause();
        updateClickListeners(true);
    }

    public void enableItems() {
        swapPauseToRefresh();
        updateClickListeners(false);
    }

    /**
     * 마지막으로 적용된 메뉴정보와 현재 UI의 메뉴 구성이 다른지 비교한다
     */
    public boolean hasMenuChanged() {
        if (menuTypes == null) { // 메뉴정보가 없으면 변화를 체크할수 없기때문에 false
            return false;
        }

        ToolbarView view;
        // Compares slot by slot across menuTypes, which applyMenuList and setSecond never leave
        // longer than menuItems. After swapRefreshToPause the REFRESH slot reads PAUSE, so this
        // returns true until swapPauseToRefresh.
        for (int i = 0; i < menuTypes.size(); i++) {
            view = menuItems.get(i);
            if (view != null && view.getMenuType() != menuTypes.get(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Retypes the current views from the saved list through applyMenuList.
     */
    public void reloadMenuList() {
        applyMenuList(CustomToolbarData.getInstance().getToolbarMenus(false));
    }

    /**
     * Reads the types now on the views. These can differ from menuTypes after a REFRESH/PAUSE
     * swap, or where views past the applied list kept their old types.
     */
    public List<MenuType> getUIDataList() {
        if (menuItems == null) {
            return null;
        }

        ArrayList<MenuType> menuList = new ArrayList<MenuType>(menuItems.size());
        for (int i = 0; i < menuItems.size(); i++) {
            menuList.add(menuItems.get(i).getMenuType());
        }

        return menuList;
    }

    /**
     * Assigns the listener to every item, including those that updateClickListeners leaves alone.
     */
    public void setMenuClickListener(MenuClickListener listener) {
        menuClickListener = listener;

        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                menuItems.get(i).setMenuClickListener(menuClickListener);
            }
        }
    }

    /**
     * Retypes in place when views already exist; otherwise builds them from this list.
     */
    public void setMenuList(List<MenuType> menuList) {
        if (menuItems != null) {
            applyMenuList(menuList);
        }
        else {
            buildItems(getContext(), menuList);
        }
    }

    /**
     * Turning second mode on removes the last HOME view found from the layout and from the list,
     * and disables OPENPAGE. Turning it off only clears the flag, so HOME comes back only if the
     * views are rebuilt.
     */
    public void setSecond(boolean second) {
        this.secondMode = second;

        if (!this.secondMode)
            return;

        if (menuItems == null)
            return;


        ToolbarView toBeRemoved = null;
        for (int i = 0; i < menuItems.size(); i++) {
            ToolbarView item = menuItems.get(i);
            MenuType type = item.getMenuType();
            if (type == MenuType.HOME) {
                toBeRemoved = item;
            } else if (type == MenuType.OPENPAGE) {
                item.setEnabled(false);
            }
        }

        if (toBeRemoved != null) {
            int removedIndex = menuItems.indexOf(toBeRemoved);
            toolbarContainer.removeView(toBeRemoved);
            menuItems.remove(toBeRemoved);
            // The copy is needed because menuTypes may be the caller's list or an Arrays.asList
            // view, which rejects remove. The index check covers a menuTypes shorter than the
            // views.
            if (menuTypes != null && removedIndex < menuTypes.size()) {
                menuTypes = new ArrayList<MenuType>(menuTypes);
                menuTypes.remove(removedIndex);
            }
        }
    }


}
