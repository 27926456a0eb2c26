package com.nhn.android.search.ui.edit;

/**
 * Told when a panel item view is switched on or off by the user (PanelItemView.setOn).
 */
public interface PanelItemListener {
    void onToggled(PanelItemView view, boolean on);
}
