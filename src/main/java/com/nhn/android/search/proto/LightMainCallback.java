package com.nhn.android.search.proto;

/**
 * Scroll and panel events of the home pages. The light home listens to the scroll events, the
 * section viewer to the panel events, so every method does nothing unless overridden.
 */
public interface LightMainCallback {

    default void onScrollUp() {
    }

    default void onScrollDown() {
    }

    default void onScrollToTop() {
    }

    default void onPendingPanelChanged(String id) {
    }

    default void onVisiblePanelChanged(String id) {
    }
}
