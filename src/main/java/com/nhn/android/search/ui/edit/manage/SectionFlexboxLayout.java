/*
 * A flexbox that shows one SectionManageMyItem view per PanelItem and lets the user reorder them
 * by long-press drag. Items come in through setInfo, setItems or addItem, which all go through
 * insertItem, and itemViews maps each PanelItem to its view for later check-state updates. Item
 * callbacks flow back through itemListener, which moves views on drop and forwards toggles, moves
 * and adds to the single OnSectionChangeListener. Query methods walk the children in layout order
 * and skip any child that is not a SectionManageMyItem.
 */
package com.nhn.android.search.ui.edit.manage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.nhn.android.search.ui.edit.EditPanelManager;
import com.nhn.android.search.ui.edit.PanelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionFlexboxLayout extends FlexboxLayout {

    EditPanelManager info;
    /**
     * Lookup from data to view, used by updateItemState and containsItem; it is cleared together
     * with the children on every reload.
     */
    Map<PanelItem, SectionManageMyItem> itemViews = new HashMap<>();

    /**
     * Every item created by createItem shares this listener, so a long press anywhere on an item
     * starts a drag of that item.
     */
    View.OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v instanceof SectionManageMyItem) {
                // Order numbers are refreshed from the current child positions just before the
                // drag begins.
                updateOrder();
                // Haptic feedback is turned off on the pressed view before the drag starts.
                v.setHapticFeedbackEnabled(false);
                SectionManageMyItem item = (SectionManageMyItem) v;
                // The dragged item is passed as the drag's local state, and SectionDragShadowBuilder builds the
                // shadow.
                startDrag(null, new SectionDragShadowBuilder(item), item, 0);
                return true;
            }
            return false;
        }

    };

    SectionManageMyItem.ItemEventListener itemListener = new SectionManageMyItem.ItemEventListener() {

        @Override
        public void onItemSelected(SectionManageMyItem item) {

        }

        @Override
        public void onItemCheckChanged(SectionManageMyItem item, boolean checked) {
            if (listener != null) {
                listener.onItemToggled(item == null? null: item.getUIData(), checked);
            }
        }

        @Override
        public void onItemDropped(Object target, SectionManageMyItem destItem) {
            // The dragged view arrives as the drag's local state, so anything that is not a View
            // is ignored.
            if (target instanceof View) {
                View targetView = (View) target;
                int fromIndex = indexOfView(targetView);
                int toIndex = indexOfView(destItem);
                // Nothing happens if either view is no longer a child or it was dropped on itself.
                if (fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex) {
                    // Removing before re-adding makes the insert index mean the final position:
                    // dragging child 1 onto child 3 removes it, old children 2 and 3 shift to 1
                    // and 2, and it goes back in at 3, just after the drop target.
                    removeView(targetView);
                    if (targetView instanceof SectionManageMyItem) {
                        ((SectionManageMyItem) targetView).setAttachedAnimType(SectionManageMyItem.AttachedAnimType.Pop);
                        ((SectionManageMyItem) targetView).setAddOrder(0);
                    }
                    addView(targetView, toIndex);
                    if (listener != null) {
                        listener.onItemMoved(targetView, fromIndex, toIndex);
                    }
                }
            }
        }

        @Override
        public void onItemRemoved(SectionManageMyItem item) {

        }

    };

    private SectionManageMyItem createItem(PanelItem data) {
        SectionManageMyItem item = new SectionManageMyItem(getContext());
        item.setUIData(data);
        item.setListener(itemListener);
        item.setOnLongClickListener(longClickListener);
        return item;
    }

    public SectionFlexboxLayout(Context context) {
        super(context);
    }

    public SectionFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds every child from the list without notifying the listener; a null list leaves the
     * layout empty.
     */
    private void reloadItems(List<PanelItem> list, SectionManageMyItem.AttachedAnimType AttachedAnimType) {
        removeAllViews();
        itemViews.clear();
        if (list != null) {
            int i = 0;
            boolean useAnimation = SectionManageMyItem.AttachedAnimType.None != AttachedAnimType;
            for (PanelItem data: list) {
                // With animation each item's add order is its list position (0, 1, 2 ...); with
                // None, -1 is passed so no add order or animation type is set.
                insertItem(data, useAnimation ? i: -1, AttachedAnimType, false);
                i++;
            }
        }
    }

    /**
     * Returns the raw child index, counting every child type, or -1 when the view is null or not a
     * child.
     */
    public int indexOfView(View view) {
        if (view != null) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i) == view) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null rather than an empty list when no item matches; with onlyChecked false every
     * item with data is returned in layout order, otherwise only items whose data is visible.
     */
    public List<PanelItem> getCheckedData(boolean onlyChecked) {
        final int childCount = getChildCount();
        List<PanelItem> list = null;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof SectionManageMyItem) {
                PanelItem data = ((SectionManageMyItem) view).getUIData();
                if (data != null && (onlyChecked == false || data.isVisible())) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(data);
                }
            }
        }
        return list;
    }

    /**
     * Numbers only SectionManageMyItem children, so orders stay 0, 1, 2 ... even if other views
     * sit between them.
     */
    public void updateOrder() {
        final int childCount = getChildCount();
        int order = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof SectionManageMyItem) {
                ((SectionManageMyItem) view).setOrder(order++);
            }
        }
    }

    public void addItem(PanelItem data, int addOrder, SectionManageMyItem.AttachedAnimType attachedAnimType) {
        insertItem(data, addOrder, attachedAnimType, true);
    }

    /**
     * A negative addOrder adds the item with no add order or animation type. Adding the same
     * PanelItem twice creates two views, but the map then points only at the later one.
     */
    public void insertItem(PanelItem data, int addOrder, SectionManageMyItem.AttachedAnimType attachedAnimType, boolean notify) {
        SectionManageMyItem item = createItem(data);
        if (addOrder >= 0) {
            item.setAddOrder(addOrder);
            item.setAttachedAnimType(attachedAnimType);
        }
        addView(item);
        itemViews.put(data, item);
        if (notify && listener != null) {
            listener.onItemAdded(item);
        }
    }

    /**
     * Unknown data is ignored quietly; userAction is passed through so the item can tell user taps
     * from programmatic changes.
     */
    public void updateItemState(PanelItem data, boolean state, boolean userAction) {
        if (itemViews != null) {
            SectionManageMyItem item = itemViews.get(data);
            if (item != null) {
                item.applyChecked(state, userAction);
            }
        }
    }

    public void setItems(List<PanelItem> data, SectionManageMyItem.AttachedAnimType AttachedAnimType) {
        reloadItems(data, AttachedAnimType);
    }

    public boolean containsItem(PanelItem data) {
        return itemViews != null && data != null && itemViews.get(data) != null;
    }

    /**
     * The index counts only SectionManageMyItem children, so it can differ from the child index
     * used by indexOfView.
     */
    public SectionManageMyItem getItemAt(int index) {
        final int totalCount = getChildCount();
        if (index >= 0 && index < totalCount) {
            int count = 0;
            for (int i = 0; i < totalCount; i++) {
                View view = getChildAt(i);
                if (view instanceof SectionManageMyItem) {
                    if (index == count) {
                        return (SectionManageMyItem) view;
                    }
                    count++;
                }
            }
        }
        return null;
    }

    /**
     * True only when at least one item has data and every item with data is a my-section; an empty
     * layout or the first non-my-section item gives false.
     */
    public boolean isAllOn() {
        boolean isAllOn = false;
        final int totalCount = getChildCount();
        if (totalCount > 0) {
            for (int i = 0; i < totalCount; i++) {
                View view = getChildAt(i);
                if (view instanceof SectionManageMyItem) {
                    PanelItem data = ((SectionManageMyItem) view).getUIData();
                    if (data != null) {
                        if (!data.isMySection()) {
                            isAllOn = false;
                            break;
                        } else isAllOn = true;
                    }
                }
            }
        }
        return isAllOn;
    }

    /**
     * Stops at the first item whose data is a my-section.
     */
    public boolean isAnyOn() {
        boolean anyOn = false;
        final int totalCount = getChildCount();
        if (totalCount > 0) {
            for (int i = 0; i < totalCount; i++) {
                View view = getChildAt(i);
                if (view instanceof SectionManageMyItem) {
                    PanelItem data = ((SectionManageMyItem) view).getUIData();
                    if (data != null && data.isMySection()) {
                        anyOn = true;
                        break;
                    }
                }
            }
        }
        return anyOn;
    }

    /**
     * Counts by the visible flag, not the my-section flag used by isAllOn and isAnyOn.
     */
    public int getOnCount() {
        int count = 0;
        final int totalCount = getChildCount();
        for (int i = 0; i < totalCount; i++) {
            View view = getChildAt(i);
            if (view instanceof SectionManageMyItem) {
                PanelItem data = ((SectionManageMyItem) view).getUIData();
                if (data != null && data.isVisible()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setInfo(EditPanelManager info) {
        this.info = info;
        // Loads the manager's visible items with no entry animation; a null manager empties the
        // layout.
        reloadItems(this.info != null? this.info.getVisibleItems(): null, SectionManageMyItem.AttachedAnimType.None);
    }

    protected OnSectionChangeListener listener;

    public interface OnSectionChangeListener {
        public void onItemToggled(PanelItem data, boolean isChecked);
        public void onItemMoved(View view, int fromOrder, int order);
        public void onItemAdded(SectionManageMyItem item);
    }
    public void setListener(OnSectionChangeListener listener) {
        this.listener = listener;
    }
}
