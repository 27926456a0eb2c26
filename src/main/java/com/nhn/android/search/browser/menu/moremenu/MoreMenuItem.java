/*
 * setMenuType renders the item's MenuType as icon, label, view id and content description. Drag
 * events go to MenuDraggable.onDragEvent, so a drop on this item swaps menu types with the dragged
 * item and both redraw through setMenuType. The MoreMenuItemListener is read only when a tap
 * happens, so setListener may come before or after setDragMode.
 */
package com.nhn.android.search.browser.menu.moremenu;

import android.content.Context;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.search.browser.menu.common.MenuDraggable;
import com.nhn.android.search.browser.menu.common.MenuType;

/**
 * One more-menu entry: its icon over its label. In drag mode (the menu editor) clicks go to the
 * MoreMenuItemListener instead of the click listener.
 */
public class MoreMenuItem extends LinearLayout implements MenuDraggable {

    public interface MoreMenuItemListener {
        void onItemClick(View v);

        void onItemLongClick(View v);

        void onItemClickInEditMode(MoreMenuItem v);
    }

    private final ImageView iconView;
    private final TextView textView;
    private MenuType menuType;
    private MoreMenuItemListener listener;
    private boolean dragMode = false;

    public MoreMenuItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public MenuType getMenuType() {
        return menuType;
    }

    @Override
    public void setMenuType(MenuType menuType) {
        this.menuType = menuType;
        // A null type is stored, but the view keeps showing whatever it showed before.
        if (menuType == null) {
            return;
        }
        // The view id follows the menu type, so after a swap the item answers to the id of its new
        // type.
        setId(menuType.getItemId());
        iconView.setImageResource(menuType.getItemIcon());
        // An item text of -1 means the type has no label of its own, so the content description
        // string is shown as the label.
        int textId = menuType.getItemText() != -1 ? menuType.getItemText() : menuType.getContentDescriptionResId();
        textView.setText(textId);
        setContentDescription(getResources().getString(menuType.getContentDescriptionResId()));
    }

    public void setListener(MoreMenuItemListener listener) {
        this.listener = listener;
    }

    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
        if (dragMode) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v);
                    }
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(v);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } else {
            setOnLongClickListener(null);
        }
    }

    public boolean isDragMode() {
        return dragMode;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // On drag start this is true only while the item is enabled, and a disabled item then gets
        // no further events of that drag.
        return MenuDraggable.onDragEvent(this, event);
    }
}
