// Test helper: the home menu state shared by the section edit screen tests.
package com.nhn.android.search.ui.edit;

import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.ui.edit.tab.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.List;

public class MenuFixture {

    /** The menu manager is a process-wide singleton: start each test from the bundled default menu. */
    public static void freshMenu() throws Exception {
        java.lang.reflect.Field instance = MenuPanelManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The stored menu outlives a test here: show the bundled default sections again.
        MenuPanelManager manager = MenuPanelManager.getInstance();
        RecommendManager.applyPanelOrder(java.util.Arrays.asList(manager.findPanel("NEWS"),
                manager.findPanel("ENT"), manager.findPanel("SPORTS")), null);
        manager.resetVisiblePanels();
    }

    public static List<String> storedVisibleCodes() {
        List<String> codes = new ArrayList<String>();
        for (PanelData panel : MenuDao.getAllMenus()) {
            if (panel.visible) {
                codes.add(panel.id());
            }
        }
        return codes;
    }
}
