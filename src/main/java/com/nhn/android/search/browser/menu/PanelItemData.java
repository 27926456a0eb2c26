package com.nhn.android.search.browser.menu;

/**
 * The panel a PanelGuideView offers to add: its id, name and page address.
 */
public class PanelItemData {
    public String panelId;
    public String panelName;
    public String panelUrl;

    final PanelGuideView owner;

    public PanelItemData(PanelGuideView owner, String panelId) {
        this.owner = owner;
        this.panelId = panelId;
    }
}
