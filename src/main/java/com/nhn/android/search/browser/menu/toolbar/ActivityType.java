package com.nhn.android.search.browser.menu.toolbar;

/**
 * The screen that hosts a toolbar: the in-app browser, the second (slide) window or the main screen.
 */
public enum ActivityType {
    INAPP,
    TWO_WINDOW,
    GNB
}
