/*
 * Builds the model behind the panel edit screen. The constructor applies any pending
 * MenuPanelManager update, wraps each panel except the rest panel in a PanelItem, and sorts the
 * items by visible order. The edit UI toggles those items. applyEdits then writes order and
 * visibility back through PanelItem.saveOrder, edited items first and then the untouched rest, and
 * when anything changed it commits, marks the menu dirty, saves it and reports stats. release
 * drops both lists, after which applyEdits returns null and the getters see no items.
 */
package com.nhn.android.search.ui.edit;

import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditPanelManager {
    /**
     * Static, so it is shared by every instance; reset is the only code shown that assigns it.
     */
    public static String selectedId = null;
    List<PanelData> panels = null;
    List<PanelItem> items = null;

    public EditPanelManager() {
        loadPanels();
    }

    private void loadPanels() {
        MenuPanelManager.getInstance().consumePendingUpdate();

        panels = MenuPanelManager.getInstance().getPanelsExceptRest();
        buildItems();
        sortItems();
    }

    /**
     * Orders items by ascending index.
     */
    private Comparator<PanelItem> byPosition = new Comparator<PanelItem>() {
        public int compare(PanelItem i1, PanelItem i2) {
            return i1.getIndex() - i2.getIndex();
        }
    };

    /**
     * Items with a non-negative visible order come first in ascending order, and negative ones
     * follow; orders 2, -1, 0 sort to 0, 2, -1.
     */
    private Comparator<PanelItem> byVisibleOrder = new Comparator<PanelItem>() {
        public int compare(PanelItem i1, PanelItem i2) {
            int idx1 = i1.getPanelData().getOrderInVisiblesInCategory();
            int idx2 = i2.getPanelData().getOrderInVisiblesInCategory();
            if (idx1 >= 0 && idx2 < 0) {
                return -1;
            } else if (idx1 < 0 && idx2 >= 0) {
                return 1;
            } else {
                return idx1 - idx2;
            }
        }
    };

    /**
     * A null panel list yields an empty item list, not null, so the getters and sortItems still
     * work.
     */
    private void buildItems() {
        items = new ArrayList<PanelItem>();

        if (panels != null) {
            for (PanelData each : panels) {
                PanelItem item = new PanelItem();
                item.bind(each);
                items.add(item);
            }
        }
    }

    /**
     * Clears the selection left from an earlier edit before new changes are applied.
     */
    public void reset() {
        selectedId = null;
    }

    /**
     * After release, applyEdits returns null and every getter sees no items.
     */
    public void release() {
        panels = null;
        items = null;
    }


    /**
     * 선택된 패널 정보 반영
     */

    public void selectHighlight(List<PanelItem> editedItems) {
        // Only the first highlighted panel becomes current, and the search-add cookie is set only
        // when more than one buffered panel exists.
        if (editedItems == null) {
            return;
        }

        for (PanelItem item : editedItems) {
            if (item == null) {
                continue;
            }
            PanelData panelData = item.getPanelData();
            if (panelData == null) {
                continue;
            }
            if (panelData.isHighlight()) {
                MenuPanelManager manager = MenuPanelManager.getInstance();
                manager.setCurrentPanelId(panelData.id());
                if (manager.getBufferedPanels() != null && manager.getBufferedPanels().length > 1) {
                    SearchCookieManager.getInstance().setSearchAddCookie(panelData.id());
                }
                break;
            }
        }
    }

    /**
     * Accumulates the outcome of one applyEdits pass; applyItem fills it, and each list stays null
     * until its first entry.
     */
    public static class EditResult {
        public boolean hasAdded = false;
        public int selectedCount = 0;
        public int totalCount = 0;
        public boolean changed = false;
        public List<String> addedIds = null;
        public boolean needsRefresh = false;

        /**
         * hiddenIds gets ids stored as hidden that the item now shows, and shownIds gets ids
         * stored as visible that the item now hides.
         */
        public List<String> hiddenIds = null;
        public List<String> shownIds = null;
    }

    /**
     * A disabled item marks hasAdded and adds its thumb URL, not its id, to addedIds. An enabled
     * item gets order totalCount and then increments it, so enabled items receive orders 0, 1, 2
     * in call order. changed turns true once any saveOrder reports a change.
     */
    private EditResult applyItem(EditResult ret, PanelItem item) {
        if (ret == null || item == null) {
            return ret;
        }

        if (!item.isEnabled()) {
            ret.hasAdded = true;
            String id = item.getThumbUrl();

            if (id != null) {
                if (ret.addedIds == null) {
                    ret.addedIds = new ArrayList<String>();
                }

                ret.addedIds.add(id);
            }
        } else {
            if (item.isVisible()) {
                ret.selectedCount++;
            }

            PanelData data = item.getPanelData();

            if (data != null) {
                // Compared before saveOrder, which writes the item's visibility to the panel
                // MenuPanelManager finds by the same id.
                if (data.isVisible() && !item.isVisible()) {
                    if (ret.shownIds == null) {
                        ret.shownIds = new ArrayList<String>();
                    }
                    ret.shownIds.add(data.id());
                }
                if (!data.isVisible() && item.isVisible()) {
                    if (ret.hiddenIds == null) {
                        ret.hiddenIds = new ArrayList<String>();
                    }
                    ret.hiddenIds.add(data.id());
                }
            }

            boolean saved = item.saveOrder(ret.totalCount);

            ret.changed = saved || ret.changed;
            ret.totalCount++;
        }

        return ret;
    }

    /**
     * Edited items take orders from 0 upward and the remaining loaded items follow in their sorted
     * order; the returned list has that same order. When out is null the counts stay internal to
     * this call.
     */
    public List<PanelItem> applyEdits(List<PanelItem> editedItems, EditResult out) {
        if (editedItems == null || items == null) {
            return null;
        }

        // Works on a copy so removing the edited items leaves the items field intact; removal
        // matches by identity because PanelItem does not override equals.
        List<PanelItem> allItems = new ArrayList<PanelItem>(items);

        List<PanelItem> changedList = new ArrayList<PanelItem>(editedItems);

        for (PanelItem each : editedItems) {
            allItems.remove(each);
        }

        EditResult ret = out != null ? out : new EditResult();

        for (PanelItem each : editedItems) {
            applyItem(ret, each);
        }

        for (PanelItem each : allItems) {
            applyItem(ret, each);
            changedList.add(each);
        }

        // A refresh is requested only when some disabled item was seen and at least one enabled
        // item is toggled on.
        if (ret.hasAdded) {
            if (ret.selectedCount >= 1) {
                MenuPanelManager.getInstance().setNeedsInitialSave(true);
                ret.needsRefresh = true;
            }
        }

        // Commit, mark dirty, then save, and only when some saveOrder reported a change.
        if (ret.changed) {
            MenuPanelManager.getInstance().commitChanges();
            MenuPanelManager.getInstance().setDirty(true);
            MenuPanelManager.getInstance().saveMenuState();
            StatsReporter.sendMenuSettingLists(true, false, "edit", ret.hiddenIds, ret.shownIds);
        }


        return changedList;
    }

    public List<PanelItem> getItems() {
        return items;
    }

    /**
     * Returns null rather than an empty list when nothing is visible; it reads stored panel
     * visibility, not the item toggles.
     */
    public List<PanelItem> getVisibleItems() {

        List<PanelItem> visibles = null;

        if (items != null) {
            for (PanelItem item : items) {
                if (item == null)
                    continue;
                PanelData data = item.getPanelData();
                if (data == null)
                    continue;
                if (data.isVisible()) {
                    if (visibles == null) {
                        visibles = new ArrayList<PanelItem>();
                    }
                    visibles.add(item);
                }
            }
        }

        return visibles;
    }

    /**
     * Returns false when items is null but true for an empty list; null items and items without
     * data are skipped.
     */
    public boolean isAllVisible() {
        if (items != null) {
            for (PanelItem item : items) {
                if (item == null)
                    continue;
                PanelData data = item.getPanelData();
                if (data == null)
                    continue;
                if (!data.isVisible()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * @return 새로 등록 되었을 경우 true
     */
    public boolean highlightHidden() {
        // Flags panels that are enabled and toggled on in the edit UI but still stored as hidden.
        boolean ret = false;
        if (items != null) {
            for (PanelItem item : items) {
                if (! item.isEnabled()) {
                    continue;
                }
                if (!item.isVisible()) {
                    continue;
                }
                PanelData data = item.getPanelData();
                if (data == null)
                    continue;
                if (!data.isVisible()) {
                    data.setHighlight(true);
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void sortItems() {
        if (items != null) {
            Collections.sort(items, byVisibleOrder);
        }
    }

    /**
     * Counts the item-level toggles, not stored panel visibility.
     */
    public int getSelectedCount() {
        int count = 0;
        if (items != null) {
            for (PanelItem item : items) {
                if (item == null)
                    continue;
                if (item.isVisible()) {
                    count++;
                }
            }
        }
        return count;
    }
}
