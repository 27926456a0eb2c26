package com.nhn.android.search.lab.feature.mysection;

import android.text.TextUtils;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.preference.AppPreferences;

/**
 * Builds the home panel of a my-section. Ids are "MY" followed by a number that never repeats:
 * one past the highest of the menus' MY ids and the highest id restored from the backup.
 */
public class MySectionPanelFactory {

    /**
     * Preference key of the highest MY id (written after a backup restore as well).
     */
    private static final int KEY_MAX_MY_ID = R.string.pref_key_backup_my_max_id;

    public static PanelData createPanel(String url, String keyword, String title, int order, boolean usePadding) {
        return createPanel(nextId(), url, keyword, title, order, usePadding);
    }

    /**
     * A keyword section shows the search result of its keyword.
     */
    public static PanelData createPanel(String id, String url, String keyword, String title, int order, boolean usePadding) {
        PanelData panel = new PanelData();
        panel.code = id;
        panel.url = TextUtils.isEmpty(keyword) ? url : MySectionManager.buildSearchUrl(keyword);
        panel.title = title;
        panel.setOrderInCategory(order);
        panel.mAttribute = PanelData.ATTRIBUTE_MY | (usePadding ? PanelData.ATTRIBUTE_MY_USEPADDING : 0);
        panel.createTime = System.currentTimeMillis();
        // The user's own panel, not a server menu: no menu version is newer, so a menu update
        // (MenuDao.deleteStaleMenus) keeps it.
        panel.timestamp = Long.MAX_VALUE;
        return panel;
    }

    private static String nextId() {
        long max = AppPreferences.getLong(KEY_MAX_MY_ID);
        for (PanelData menu : MenuDao.getAllMenus()) {
            String id = menu.id();
            if (menu.isMySection() && id != null && id.startsWith("MY")) {
                try {
                    max = Math.max(max, Long.parseLong(id.substring(2)));
                } catch (NumberFormatException e) {
                    // not a numbered MY id
                }
            }
        }
        long next = max + 1;
        AppPreferences.putLong(KEY_MAX_MY_ID, next);
        return "MY" + next;
    }
}
