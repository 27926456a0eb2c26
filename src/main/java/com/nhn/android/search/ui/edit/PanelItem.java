/*
 * Holds the edit state of one panel. bind copies whether the panel is current (enabled), its
 * stored visibility and its order. The UI changes only the visible flag, and saveOrder writes that
 * flag and a new order back to the panel MenuPanelManager finds by id. Getters fall back to null,
 * "", -1 or false when nothing is bound.
 */
package com.nhn.android.search.ui.edit;

import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;

public class PanelItem {
    PanelData panelData;

    boolean visible = true;
    boolean enabled = true;
    boolean pending = false;

    /**
     * Stays -1 until bind copies the panel's order in its category.
     */
    int index = -1;
    boolean locked = false;
    boolean flagged = false;

    boolean forceVisible = false;

    public PanelData getPanelData() {
        return panelData;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PanelItem() {

    }

    /**
     * A null panel is ignored, leaving the defaults of visible and enabled.
     */
    public void bind(PanelData panelData) {
        if (panelData != null) {
            this.panelData = panelData;
            this.enabled = MenuPanelManager.getInstance().isPanelCurrent(panelData);
            this.visible = panelData.isVisible();
            this.index = this.getOrderInCategory();
        }
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setForceVisible(boolean fv) {
        forceVisible = fv;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Writes happen even when false is returned. A visibility flip reports true. A panel that
     * stays visible reports true when its old visible order differs from the new order, as with 3
     * becoming 1. A panel that stays hidden reports false even if its order moved.
     */
    public boolean saveOrder(int order) {
        boolean result = false;

        if (panelData == null) {
            return result;
        }
        if (!isEnabled()) {
            return result;
        }
        PanelData data = MenuPanelManager.getInstance().findPanel(panelData.id());
        if (data == null) {
            return result;
        }
        boolean oldVisible = data.isVisible();
        int oldOrder = data.getOrderInVisiblesInCategory();

        data.setVisible(this.isVisible());
        data.setOrderInCategory(order);

        boolean changed = oldVisible != this.isVisible();

        if (oldVisible && !changed) {
            if (oldOrder != order) {
                changed = true;
            }
            // order change
        }

        return changed;
    }

    public String getId() {
        return panelData != null ? panelData.id() : null;
    }

    public String getTitle() {
        return panelData != null ? panelData.title : "";
    }

    public String getBadge() {
        return panelData != null ? panelData.getBadge() : null;
    }

    public int getSequence() {
        return panelData != null ? panelData.sequence : -1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getOrderInCategory() {
        return panelData != null ? panelData.getOrderInCategory() : -1;
    }

    public int getIndex() {
        return index;
    }

    public String getThumbUrl() {
        return panelData != null ? panelData.getThumbUrl() : null;
    }

    public boolean isMySection() {
        return panelData != null ? panelData.isMySection() : false;
    }

    /**
     * True when the stored panel is visible or visibility is forced; the item's own visible toggle
     * is not consulted.
     */
    public boolean isEffectivelyVisible() {
        if (panelData !=null && panelData.isVisible()) {
            return true;
        }
        return forceVisible;
    }
}
