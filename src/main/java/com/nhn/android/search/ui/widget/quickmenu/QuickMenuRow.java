package com.nhn.android.search.ui.widget.quickmenu;

/**
 * Quick-menu entry for a home panel, read from the menu table: its id is "#" and the panel code,
 * the form QuickMenuRegistry.findItem looks rows up by; the icon comes from a URL (or a bundled
 * icon when there is none), and visible tells whether the panel is on the home screen.
 */
public class QuickMenuRow extends QuickMenuItem {
    private final String code;
    private final String iconUrl;
    private final boolean visible;

    public QuickMenuRow(String code, String title, String iconUrl, boolean visible, String nclickCode) {
        super(code == null ? null : "#" + code, title, 0, false, null, nclickCode);
        this.code = code;
        this.iconUrl = iconUrl;
        this.visible = visible;
    }

    public String getCode() {
        return code;
    }

    public String getPanelId() {
        return code;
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
