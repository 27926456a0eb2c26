/*
 * Backs a list of editable panel items taken from an EditPanelManager. The constructor copies the
 * manager's list, drops disabled items and "my section" items, and sorts the rest by sequence with
 * negative sequences last. It also builds a second, filtered list. getCount, getItem and getView
 * read the full list or the filtered one depending on selectionOnly. Each row is an EditItemView
 * whose check changes are forwarded to the SelectionListener. setItemHeight and setSelectionOnly
 * refresh the list, while setShowOrder and setAnimateNewItems take effect only on the next
 * getView.
 */
package com.nhn.android.search.ui.edit.manage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.ui.edit.EditPanelManager;
import com.nhn.android.search.ui.edit.PanelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditAdapter extends BaseAdapter {
    private EditPanelManager source;

    private List<PanelItem> allItems;
    private List<PanelItem> visibleItems;

    private boolean selectionOnly = false;
    private boolean showOrder = false;
    private boolean animateNewItems = false;

    /**
     * Row thumbnail height in pixels, 96dp by default, pushed to each row in getView.
     */
    private int itemHeight = ScreenInfo.dp2px(96);

    public EditAdapter(EditPanelManager source) {
        this.source = source;

        loadItems();
    }

    private void loadItems() {
        if (source != null) {
            allItems = source.getItems();

            if (allItems != null) {
                // Working on a new ArrayList means the removals and sorting below leave the
                // manager's list untouched. A null result stays null, and the adapter then reports
                // zero rows.
                allItems = new ArrayList<PanelItem>(allItems);
            }

            if (allItems != null) {
                // Items to drop are gathered first and removed afterwards, because removing from
                // allItems while the for-each loop runs over it would throw
                // ConcurrentModificationException.
                List<PanelItem> rIgnores = null;

                for (PanelItem item : allItems) {
                    if (item != null && (item.isEnabled() == false || item.isMySection()) ) {
                        if (rIgnores == null) {
                            rIgnores = new ArrayList<PanelItem>();
                        }
                        rIgnores.add(item);
                    }
                }

                if (rIgnores != null) {
                    for (PanelItem item : rIgnores) {
                        allItems.remove(item);
                    }
                }

                // items without a sequence (negative) go to the end
                Collections.sort(allItems, new Comparator<PanelItem>() {
                    @Override
                    public int compare(PanelItem panelItem, PanelItem panelItem2) {
                        // Null entries compare as equal to anything, so they keep their place
                        // relative to their neighbours.
                        if (panelItem == null || panelItem2 == null)
                            return 0;

                        int seq1 = panelItem.getSequence();
                        int seq2 = panelItem2.getSequence();
                        if (seq1 < 0 && seq2 < 0)
                            return 0;

                        if (seq1 < 0)
                            return 1;

                        if (seq2 < 0) {
                            return -1;
                        }

                        // Example: sequences 2 and 5 give -3, so 2 sorts first. Collections.sort
                        // is stable, so items with negative sequences keep their original relative
                        // order at the end.
                        return seq1 - seq2;
                    }
                });

                rebuildVisibleItems();
            }
        }
    }

    /**
     * Reuses the same list instance and collects only the non-null items whose
     * isEffectivelyVisible() is false. Does nothing while allItems is null.
     */
    private void rebuildVisibleItems() {
        if (allItems != null) {
            if (visibleItems == null) {
                visibleItems = new ArrayList<PanelItem>();
            } else {
                visibleItems.clear();
            }

            for (PanelItem item : allItems) {
                if (item != null && item.isEffectivelyVisible() == false) {
                    visibleItems.add(item);
                }
            }
        }
    }

    public void setItemHeight(int height) {
        if (itemHeight != height) {
            itemHeight = height;
            // Refreshes only when the height actually changes, so existing rows are rebound with
            // the new height.
            notifyDataSetChanged();
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(PanelItem item, boolean on);
        void onEmpty();
    }

    private SelectionListener callback;

    public void setCallback(SelectionListener listener) {
        callback = listener;
    }

    /**
     * One listener is shared by every row this adapter creates. It reports the row's current item,
     * or null if the view is null.
     */
    EditItemView.CheckListener itemListener = new EditItemView.CheckListener() {
        @Override
        public void onChecked(EditItemView view, boolean checked) {
            if (callback != null) {
                callback.onSelectionChanged(view == null ? null : view.getUIData(), checked);
            }
        }
    };

    public void setSelectionOnly(boolean on) {
        selectionOnly = on;

        // Only turning the mode on recomputes the filtered list, and onEmpty fires when that list
        // ends up empty.
        if (on) {
            rebuildVisibleItems();
            if (visibleItems.size() <= 0) {
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        }

        notifyDataSetChanged();
    }

    public boolean isSelectionOnly() {
        return selectionOnly;
    }

    public int getTotalCount() {
        if (allItems != null) {
            return allItems.size();
        }
        return 0;
    }

    public void setShowOrder(boolean on) {
        showOrder = on;
    }

    public void setAnimateNewItems(boolean on) {
        animateNewItems = on;
    }

    @Override
    public int getCount() {
        // Example: 10 items, 3 of them in the filtered list. getCount returns 3 while
        // selectionOnly is on and 10 otherwise.
        List<PanelItem> targets = selectionOnly ? visibleItems : allItems;
        return targets != null ? targets.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        List<PanelItem> targets = selectionOnly ? visibleItems : allItems;
        return targets != null ? targets.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EditItemView uiItem;

        // A recycled view is reused only if it is an EditItemView. New rows get the shared check
        // listener once, at creation.
        if (view instanceof EditItemView) {
            uiItem = (EditItemView)view;
        } else {
            uiItem = new EditItemView(viewGroup.getContext());
            uiItem.setListener(itemListener);
        }

        Object dataObj = getItem(i);
        // Passing the position makes the row play its entrance animation with a delay of i×20 ms;
        // -1 turns that animation off for this bind.
        if (showOrder) {
            uiItem.setOrder(i);
        } else {
            uiItem.setOrder(-1);
        }

        uiItem.setAnimatePending(animateNewItems);

        if (dataObj instanceof PanelItem) {
            uiItem.setUIData((PanelItem)dataObj);
        } else {
            uiItem.setUIData(null);
        }

        // Height is applied on every bind, so recycled rows pick up a changed itemHeight.
        uiItem.setHeight(itemHeight);

        return uiItem;
    }
}
