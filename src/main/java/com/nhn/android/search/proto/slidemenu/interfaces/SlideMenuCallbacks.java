package com.nhn.android.search.proto.slidemenu.interfaces;

/**
 * Drawer events that SlideMenuController passes to every slide menu section. Sections were written
 * against two naming schemes (onOpen/onOpened, onDestroy/release, show/refresh ...), so the
 * controller's calls fall through to the other name when a section does not override them.
 */
public interface SlideMenuCallbacks {

    default void refresh() {
        show();
    }

    default void onOpened() {
        onOpen();
    }

    default void onClosed() {
        onClose();
    }

    default void onScrolled() {
    }

    default void onResumed() {
        onResume();
    }

    default void onPaused() {
        onPause();
    }

    default void release() {
        onDestroy();
    }

    default void show() {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onOpen() {
    }

    default void onClose() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onBackPressed() {
    }
}
