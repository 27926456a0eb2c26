/*
 * Drives the lab's toolbar editor, where the bottom toolbar and a grid of more-menu cells exchange
 * menus by drag and drop. Saving writes both lists to CustomToolbarData. The drop helper imitates
 * the system: a touch down on the dragged view, then DRAG_STARTED and DROP sent to the target with
 * the dragged view as local state. The target's return values tell whether it accepted the drop.
 * The editor opens with the intent the lab page starts on SETTING, and saving while TOOLBAR is off
 * goes through a confirmation dialog.
 */
package com.nhn.android.search.lab.feature.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.menu.common.MenuDraggable;
import com.nhn.android.search.browser.menu.common.MenuType;
import com.nhn.android.search.browser.menu.toolbar.BrowserToolbar;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.LabPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarEditActivityTest {

    /** A touch starts the drag of an item; the system then tells the target it is dragged and dropped on. */
    private static boolean drop(View dragged, View target) {
        // The touch down at (1,1) with the current uptime starts the item's drag before the target
        // sees any drag event.
        long now = SystemClock.uptimeMillis();
        dragged.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A target that refuses DRAG_STARTED never receives DROP, and the helper reports false.
        if (!target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setLocalState(dragged).build())) {
            return false;
        }
        return target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setLocalState(dragged).build());
    }

    /**
     * Toolbar items and grid cells both implement MenuDraggable; the cast fails for any other
     * view.
     */
    private static MenuType type(View item) {
        return ((MenuDraggable) item).getMenuType();
    }

    @Test
    public void droppedMenusAreSavedFromTheLabEditor() {
        LabPage lab = new LabPage("TOOLBAR");
        lab.send("SETTING", "TOOLBAR");
        ToolbarEditActivity editor = Robolectric.buildActivity(ToolbarEditActivity.class, lab.started()).setup().get();
        BrowserToolbar toolbar = (BrowserToolbar) editor.findViewById(R.id.edit_bottom_menu);
        GridView grid = (GridView) editor.findViewById(R.id.menu_grid);
        View[] cells = new View[4];
        for (int i = 0; i < cells.length; i++) {
            // Cells come straight from the adapter with no recycled view, indexed 0 to 3.
            cells[i] = grid.getAdapter().getView(i, null, grid);
        }
        // These are captured before any drop, so later assertions can check that menus swapped
        // places.
        MenuType prev = type(toolbar.getItem(1));
        MenuType first = type(cells[0]);

        // HOME stays in the toolbar.
        assertEquals(MenuType.HOME, type(toolbar.getItem(0)));
        // HOME is refused as a drop onto the grid, and the cell keeps its menu.
        assertFalse(drop(toolbar.getItem(0), cells[0]));
        assertEquals(first, type(cells[0]));

        // Dropping the toolbar's second item on cell 0 swaps the two: the cell's menu moves into
        // the toolbar, and the old toolbar menu moves into the cell.
        assertTrue(drop(toolbar.getItem(1), cells[0]));
        assertEquals(first, type(toolbar.getItem(1)));
        assertEquals(prev, type(cells[0]));
        MenuType third = type(cells[2]);
        MenuType fourth = type(cells[3]);
        // Two grid cells also swap, which later shows as indexes 2 and 3 exchanged in the saved
        // more menus.
        assertTrue(drop(cells[2], cells[3]));

        // Saving while the feature is off asks to turn it on.
        editor.findViewById(R.id.title_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming turns TOOLBAR on; LabPage.idle runs the pending work before the state is
        // checked.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LabPage.idle();
        assertTrue(FeatureLabManager.getInstance().isTurnedOn("TOOLBAR"));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        List<MenuType> bar = CustomToolbarData.getInstance().getSavedToolbarMenus();
        List<MenuType> more = CustomToolbarData.getInstance().getSavedMoreMenus();
        // The saved lists reflect all three drops: bar index 1 holds cell 0's old menu, more index
        // 0 holds the old toolbar menu, and indexes 2 and 3 are swapped.
        assertEquals(first, bar.get(1));
        assertEquals(prev, more.get(0));
        assertEquals(fourth, more.get(2));
        assertEquals(third, more.get(3));
    }
}
