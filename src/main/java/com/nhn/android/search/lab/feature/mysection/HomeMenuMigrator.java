/*
 * Migrates the user's custom sections into the home menu table once, guarded by a preference flag.
 * migrate returns at once if the flag is set, and it sets the flag without inserting anything when
 * there are no sections. Otherwise it numbers the new rows after the last existing menu's order.
 * It inserts one panel row per section inside a transaction on the DbManager database. On success
 * it refreshes MenuPanelManager and only then sets the flag, so a failed run is tried again on the
 * next call.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.databinder.db.DbTable;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.preference.AppPreferences;

import java.util.List;

public class HomeMenuMigrator {
    /**
     * Reads the order of the final element as listed, so the list must not be empty and is taken
     * to be sorted by order already.
     */
    private static int getLastOrder(List<PanelData> menus) {
        return menus.get(menus.size() - 1).getOrderInCategory();
    }

    public static void migrate() {
        if (AppPreferences.getBoolean(R.string.ssp_key_home_menu_migrated)) {
            return;
        }

        List<MenuItemData> sections = MySectionManager.getInstance().getCustomSections();
        if (sections == null || sections.size() == 0) {
            AppPreferences.setValue(R.string.ssp_key_home_menu_migrated, true);
            return;
        }

        List<PanelData> allMenus = MenuDao.getAllMenus();
        // New rows continue from this value; if the last menu has order 7, three sections get
        // orders 8, 9 and 10.
        int order = getLastOrder(allMenus);

        SQLiteDatabase db = DbManager.getInstance().getDB();
        // If anything throws, setTransactionSuccessful is skipped, so endTransaction rolls back,
        // ok becomes false and the flag stays unset.
        boolean ok = true;
        try {
            db.beginTransaction();

            insertMigratedMenus(sections, order);

            db.setTransactionSuccessful();
        } catch (Throwable th) {
            th.printStackTrace();
            ok = false;
        } finally {
            db.endTransaction();
        }

        if (ok) {
            // The manager steps run only after a successful transaction, and the flag is written
            // last so an exception here also leaves the migration pending.
            MenuPanelManager.getInstance().commitChanges();
            MenuPanelManager.getInstance().restoreState(false);
            MenuPanelManager.getInstance().resetVisiblePanels();

            AppPreferences.setValue(R.string.ssp_key_home_menu_migrated, true);
        }
    }

    private static void insertMigratedMenus(List<MenuItemData> sections, int order) {
        // Column names come from PanelData's fields minus those excluded by the menu policy, so
        // each row holds only the columns the menu table stores.
        String[] targetColumn = DbTable.getNameArray(PanelData.class, MenuDao.menuPolicy.mExceptField);
        for (MenuItemData sectionItem: sections) {
            // Incrementing before use gives the first section last order plus one, never the last
            // menu's own order.
            order++;

            PanelData panelData = MySectionPanelFactory.createPanel(sectionItem.getUrl(), sectionItem.getKeyword(), sectionItem.getTitle(), order, sectionItem.usesPadding());
            ContentValues value = DbTable.toContentValues(panelData, targetColumn);

            Logger.d("jdoe", "migration=" + value.toString());

            AppHelper.getDb().insert("home_menu_tbl35", null, value);
        }

    }
}
