package com.nhn.android.search.proto;

/**
 * A home screen host that answers the quick-button (LQB) gesture by applying the quick menu
 * setting.
 */
public interface QuickMenuController {
    void checkLqbSetting();
}
