package com.nhn.android.search.ui.home.slidemenu.model;

/**
 * One slide menu entry as the slide menu data manager reports it: the count of unread items shown
 * as its badge.
 */
public class MenuItem {

    private final int badgeCount;

    public MenuItem(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
