package com.nhn.android.search.ui.widget.quickmenu;

/**
 * Quick-menu entry for a home panel, read from the menu table: the panel code is its id, the
 * icon comes from a URL (or a bundled icon when there is none), and visible tells whether the
 * panel is on the home screen.
 */
public class QuickMenuRow extends QuickMenuItem {
    private final String iconUrl;
    private final boolean visible;

    public QuickMenuRow(String code, String title, String iconUrl, boolean visible, String nclickCode) {
        super(code, title, 0, false, null, nclickCode);
        this.iconUrl = iconUrl;
        this.visible = visible;
    }

    public String getCode() {
        return id;
    }

    public String getPanelId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isMenuAdded() {
        return visible;
    }

    @Override
    public boolean isPanelMenu() {
        return true;
    }
}
