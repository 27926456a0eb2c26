package com.nhn.android.search.browser.menu.common;

/**
 * A menu item view (toolbar or more menu) that stands for one MenuType and can be dragged in the
 * menu editor.
 */
public interface MenuDraggable {
    MenuType getMenuType();

    void setMenuType(MenuType menuType);
}
