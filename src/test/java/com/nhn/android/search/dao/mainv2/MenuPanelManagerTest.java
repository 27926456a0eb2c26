/*
 * Exercises MenuPanelManager against the menu database it writes through MenuDao. The manager's
 * cache is reset so that the bundled default menu is loaded. Visible panels are compared with the
 * ids stored as visible. A move and a hide are then applied and checked both in storage and after
 * restoreState and resetVisiblePanels rebuild the list.
 */
package com.nhn.android.search.dao.mainv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuPanelManagerTest {

    /**
     * Maps panels to their ids, keeping their order.
     */
    private static List<String> codes(PanelData[] panels) {
        List<String> codes = new ArrayList<String>();
        for (PanelData panel : panels) {
            codes.add(panel.id());
        }
        return codes;
    }

    /**
     * Ids of the stored panels flagged visible, in the order MenuDao returns them.
     */
    private static List<String> storedVisibleCodes() {
        List<String> codes = new ArrayList<String>();
        for (PanelData panel : MenuDao.getAllMenus()) {
            if (panel.visible) {
                codes.add(panel.id());
            }
        }
        return codes;
    }

    /** The bundled default menu is shown and stored; moving and hiding a panel is saved to the database and survives a reload. */
    @Test
    public void defaultMenuMoveAndHideArePersisted() {
        MenuPanelManager manager = MenuPanelManager.getInstance();
        manager.resetCache(RuntimeEnvironment.getApplication());
        manager.resetVisiblePanels();

        List<String> visible = codes(manager.getVisiblePanels());
        // At least three visible panels keep the last and the second distinct from each other and
        // from the first.
        assertTrue(visible.size() >= 3);
        assertEquals(visible, storedVisibleCodes());
        assertEquals(visible.size(), manager.getVisibleCount());

        String last = visible.get(visible.size() - 1);
        String second = visible.get(1);
        // Position 1 is the first place: the last panel moves to the front, and true is returned
        // because something changed.
        assertTrue(manager.setPanelVisibleAndMove(last, 1));
        manager.setPanelVisible(second, false, true);

        // Expected order, for example with visible A, B, C, D: moving D gives D, A, B, C, and
        // hiding B, read before the move, gives D, A, C.
        List<String> expected = new ArrayList<String>(visible);
        expected.remove(last);
        expected.add(0, last);
        expected.remove(second);
        assertEquals(expected, storedVisibleCodes());

        // Reloads state from storage, then rebuilds the visible list, to show the order survives.
        manager.restoreState(false);
        manager.resetVisiblePanels();
        assertEquals(expected, codes(manager.getVisiblePanels()));
        assertEquals(last, manager.getVisiblePanel(0).id());
        // A hidden panel is still found by id, only with isVisible false.
        assertFalse(manager.findPanel(second).isVisible());

        // Already at that place: nothing to save.
        assertFalse(manager.setPanelVisibleAndMove(last, 1));
    }
}
