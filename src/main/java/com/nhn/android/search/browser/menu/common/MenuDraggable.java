package com.nhn.android.search.browser.menu.common;

import android.view.DragEvent;
import android.view.View;

/**
 * A menu item view (toolbar or more menu) that stands for one MenuType and can be dragged in the
 * menu editor.
 */
public interface MenuDraggable {
    MenuType getMenuType();

    void setMenuType(MenuType menuType);

    /**
     * A drag event on the item target: it takes drags while enabled, and a dragged item dropped
     * on it swaps menu types with it. HOME and MORE stay in their own panel.
     */
    static boolean onDragEvent(MenuDraggable target, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return ((View) target).isEnabled();
            case DragEvent.ACTION_DROP:
                Object dragged = event.getLocalState();
                if (!(dragged instanceof MenuDraggable) || dragged == target) {
                    return false;
                }
                MenuDraggable source = (MenuDraggable) dragged;
                MenuType type = target.getMenuType();
                if (source.getClass() != target.getClass() && !(type.isMovableToOtherMenuPanel()
                        && source.getMenuType().isMovableToOtherMenuPanel())) {
                    return false;
                }
                target.setMenuType(source.getMenuType());
                source.setMenuType(type);
                return true;
            default:
                return true;
        }
    }
}
