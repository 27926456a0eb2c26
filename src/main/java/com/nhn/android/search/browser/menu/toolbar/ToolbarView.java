package com.nhn.android.search.browser.menu.toolbar;

import android.content.Context;
import android.view.DragEvent;
import android.widget.ImageView;

import com.nhn.android.search.browser.menu.common.MenuClickListener;
import com.nhn.android.search.browser.menu.common.MenuDraggable;
import com.nhn.android.search.browser.menu.common.MenuType;

/**
 * One toolbar button: the white icon of its MenuType (the plain icon where there is no white one),
 * with the type's view id and content description. A disabled item is drawn faded.
 */
public class ToolbarView extends ImageView implements MenuDraggable {

    private MenuType menuType;

    public ToolbarView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    @Override
    public MenuType getMenuType() {
        return menuType;
    }

    @Override
    public void setMenuType(MenuType menuType) {
        this.menuType = menuType;
        if (menuType == null) {
            return;
        }
        setId(menuType.getItemId());
        int icon = menuType.getItemWhiteIcon() != -1 ? menuType.getItemWhiteIcon() : menuType.getItemIcon();
        setImageResource(icon);
        setContentDescription(getResources().getString(menuType.getContentDescriptionResId()));
    }

    public void setMenuClickListener(MenuClickListener listener) {
        setOnClickListener(listener);
        setClickable(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.3f);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return MenuDraggable.onDragEvent(this, event);
    }
}
