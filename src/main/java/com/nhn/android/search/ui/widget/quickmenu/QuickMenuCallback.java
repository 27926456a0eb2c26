/*
 * Callbacks a quick menu gets when its item list changes, when it should refresh, and when it is
 * dismissed.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import java.util.List;

interface QuickMenuCallback {

    void onItemsChanged(List<String> items);

    void onRefresh();

    void onDismiss();

}
