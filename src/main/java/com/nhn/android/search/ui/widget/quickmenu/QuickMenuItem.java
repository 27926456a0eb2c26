package com.nhn.android.search.ui.widget.quickmenu;

/**
 * One entry of the quick menu: its id, label, bundled icon, whether it is a fixed entry, the page
 * it opens and its click-log code. Type 1 marks a guide entry; other entries are type 0.
 */
public class QuickMenuItem {
    protected final String id;
    protected final String title;
    protected int iconResId;
    protected final boolean fixed;
    protected final String url;
    protected final String nclickCode;
    protected int type = 0;

    public QuickMenuItem(String id, String title, int iconResId, boolean fixed, String url, String nclickCode) {
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
        this.fixed = fixed;
        this.url = url;
        this.nclickCode = nclickCode;
    }

    public String getId() {
        return id;
    }

    public String getMenuId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isFixed() {
        return fixed;
    }

    public String getUrl() {
        return url;
    }

    public String getNClickCode() {
        return nclickCode;
    }

    public int getType() {
        return type;
    }

    /** Entries for home panels are QuickMenuRow. */
    public boolean isPanelMenu() {
        return false;
    }
}
