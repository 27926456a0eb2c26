package com.nhn.android.search.ui.widget.quickmenu;

/**
 * Item codes in the order of the quick-menu item wheel. Older preferences stored positions in this
 * list instead of codes (QuickMenuUtils.loadFloatingItems converts them).
 */
class WheelItemCodes {
    static final String[] items = { "Search", "Setting", "Notify", "Mail", "Note", "Me", "Cafe", "Blog", "Bookmark",
            "Ndrive", "Weather", "Stock", "Webtoon", "Realty", "Dic", "Kin", "MusicRecog", "RecApps", "AppMgr" };
}
