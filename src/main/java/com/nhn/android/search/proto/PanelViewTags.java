package com.nhn.android.search.proto;

import android.view.View;

import com.nhn.android.search.R;

/**
 * Reads the panel id and tab index that a panel view carries in its tags.
 */
public class PanelViewTags {

    public static Object getPanelId(View view) {
        return view == null ? null : view.getTag(R.id.tag_panel_id);
    }

    public static int getTabIndex(View view) {
        Object index = view == null ? null : view.getTag(R.id.tag_tab_index);
        return index instanceof Integer ? (Integer) index : 0;
    }
}
