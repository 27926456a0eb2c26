/*
 * Adds one custom section panel after the last existing menu and reports progress through the
 * given callback, all synchronously on the calling thread. The callback's onAddStarted runs first.
 * The panel is then built and stored, the manager state is restored, a backup is made, the visible
 * panels are reset and the manager is marked dirty. onPanelAdded runs last with the new panel.
 */
package com.nhn.android.search.lab.feature.mysection;

import com.nhn.android.search.backup.MyPan;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;

import java.util.List;

public class MySectionPanelAdder {
    public static void addPanel(final String url, final String name, final String keyword, final boolean usePadding, final boolean needRefresh, final boolean needUpdate, final MyPanelFilter.PanelFilterListener resultCallBack) {
        // A null callback throws before any menu is read or written.
        if (resultCallBack == null) {
            throw new IllegalArgumentException("resultCallBack is null");
        }

        resultCallBack.onAddStarted();

        List<PanelData> menus = MenuDao.getAllMenus();
        // The order is the last menu's order plus one, so the menu list must not be empty; if the
        // last order is 12, the new panel gets 13.
        PanelData panel = MySectionPanelFactory.createPanel(
                url, keyword, name,
                menus.get(menus.size() - 1).getOrderInCategory() + 1, usePadding);

        MenuPanelManager.getInstance().updatePanel(panel);
        MenuPanelManager.getInstance().restoreState(false);
        UserDataBackupManager.backupMy(MyPan.fromPanelData(panel));
        MenuPanelManager.getInstance().resetVisiblePanels();
        MenuPanelManager.getInstance().setDirty(true);
        resultCallBack.onPanelAdded(panel);
    }
}
