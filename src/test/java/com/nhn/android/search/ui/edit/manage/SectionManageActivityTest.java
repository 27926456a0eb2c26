/*
 * Drives SectionManageActivity, the screen for ordering and showing home sections, and checks what
 * reaches the stored menu. Each test starts from the default menu through MenuFixture.freshMenu,
 * opens the screen, idles the main looper, then acts on sectionLayout items, the grid, the auto
 * sort button or back. storedVisibleCodes lists the stored visible sections in order, so comparing
 * it before and after apply or cancel shows what was saved. The apply bar appears once something
 * has changed. A 60 second timeout bounds the tests that wait on the looper or an animation.
 */
package com.nhn.android.search.ui.edit.manage;

import static com.nhn.android.search.ui.edit.MenuFixture.storedVisibleCodes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.edit.MenuFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionManageActivityTest {

    @Before
    public void freshMenu() throws Exception {
        // Resets the shared MenuPanelManager and the stored menu, so one test's saved changes do
        // not carry into the next.
        MenuFixture.freshMenu();
    }

    private static SectionManageActivity open() {
        SectionManageActivity activity = Robolectric.buildActivity(SectionManageActivity.class).setup().get();
        // Idling lets the section list built after start appear before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String idAt(SectionManageActivity activity, int index) {
        // Items are in screen order; their ids compare directly with the stored codes from
        // storedVisibleCodes.
        return activity.sectionLayout.getItemAt(index).getUIData().getId();
    }

    private static void pressBack(SectionManageActivity activity) {
        // onKeyUp is called with a back key-up event, the path this screen takes for back.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Moving a section to the front and hiding another, then tapping apply, stores the new home menu. */
    @Test(timeout = 60000)
    public void moveAndHideAreSavedOnApply() {
        SectionManageActivity activity = open();
        List<String> before = storedVisibleCodes();
        // One item per stored visible section, and with no changes yet the apply bar stays hidden.
        assertEquals(before.size(), activity.sectionLayout.getChildCount());
        assertEquals(View.GONE, activity.applyBar.getVisibility());

        String last = idAt(activity, before.size() - 1);
        String first = idAt(activity, 0);
        // Drop the last section onto the first one, then tap the (now second) first one off.
        SectionManageMyItem dragged = activity.sectionLayout.getItemAt(before.size() - 1);
        // onItemDropped stands in for a drag gesture; dropping onto index 0 puts the dragged
        // section first and shifts the old first section to index 1.
        activity.sectionLayout.itemListener.onItemDropped(dragged, activity.sectionLayout.getItemAt(0));
        activity.sectionLayout.getItemAt(1).performClick();
        // The count text shows the visible sections, one fewer after the tap.
        assertEquals(String.valueOf(before.size() - 1), activity.countText.getText().toString());
        assertEquals(View.VISIBLE, activity.applyBar.getVisibility());

        activity.applyBar.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Rebuilds the expected order, e.g. [A, B, C] becomes [C, A, B] after the move and [C, B]
        // once A is hidden.
        List<String> expected = new ArrayList<String>(before);
        expected.remove(last);
        expected.add(0, last);
        expected.remove(first);
        assertEquals(expected, storedVisibleCodes());
        // The hidden section is still known to the manager, only marked not visible.
        assertFalse(MenuPanelManager.getInstance().findPanel(first).isVisible());
        assertTrue(activity.isFinishing());
    }

    /**
     * With the four server values for auto sort present, "most used" puts the listed sections first in that
     * order and keeps the rest after them.
     */
    @Test(timeout = 60000)
    public void autoSortByUsedMenu() {
        java.util.HashMap<String, String> data = new java.util.HashMap<String, String>();
        data.put("usedMenuPeriod", "7");
        // The spaces around the value and the ';' separator check that the list is trimmed and
        // split into SPORTS, then NEWS; gender and ranking complete the four values.
        data.put("usedMenuList", " SPORTS;NEWS ");
        data.put("gender", "f");
        data.put("ranking", "ENT");
        MenuPanelManager.getInstance().updateMainData(data);
        SectionManageActivity activity = open();
        assertTrue(activity.autoSortButton.isEnabled());
        activity.autoSortButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Two sort choices are listed, and item 0 is the most-used order.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SPORTS", idAt(activity, 0));
        assertEquals("NEWS", idAt(activity, 1));
        // ENT, which is not in the used list, follows the listed sections.
        assertEquals("ENT", idAt(activity, 2));
        assertEquals(View.VISIBLE, activity.applyBar.getVisibility());
    }

    /** The last shown section cannot be turned off: the tap is undone and the hint toast shows. */
    @Test(timeout = 60000)
    public void lastSectionStaysSelected() {
        SectionManageActivity activity = open();
        int count = activity.sectionLayout.getChildCount();
        assertTrue(count >= 2);
        for (int i = 0; i < count; i++) {
            // Every section is tapped; the last tap would leave none shown, so it is undone.
            activity.sectionLayout.getItemAt(i).performClick();
        }
        assertEquals(1, activity.editModel.getSelectedCount());
        assertTrue(activity.sectionLayout.getItemAt(count - 1).getUIData().isVisible());
        assertEquals(View.VISIBLE, activity.toast.getVisibility());
    }

    /** Back with unsaved changes asks first; "don't apply" leaves the stored menu as it was. */
    @Test(timeout = 60000)
    public void backAsksBeforeDroppingChanges() {
        SectionManageActivity activity = open();
        List<String> before = storedVisibleCodes();

        activity.sectionLayout.getItemAt(0).performClick();
        pressBack(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());
        // The negative button is "don't apply": the screen closes without saving.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The stored menu equals the snapshot taken before the change.
        assertEquals(before, storedVisibleCodes());

        // Without changes back just closes the screen.
        SectionManageActivity second = open();
        pressBack(second);
        assertTrue(second.isFinishing());
    }

    /** Opened from the home, "apply" in the exit dialog saves and goes back to the main screen once. */
    @Test(timeout = 60000)
    public void applyInExitDialogOpensMainOnce() {
        SectionManageActivity activity = Robolectric.buildActivity(SectionManageActivity.class,
                new Intent().putExtra("PostHome", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.sectionLayout.getItemAt(0).performClick();
        pressBack(activity);
        // Here the positive button applies the change before leaving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second read gives null, so the main screen was started exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Tapping a hidden section in the grid (its check animation plays) and applying adds it to the home. */
    @Test(timeout = 60000)
    public void gridTapAddsSectionOnApply() {
        SectionManageActivity activity = open();
        List<String> before = storedVisibleCodes();
        GridView grid = activity.gridView;
        // Measuring and laying out the grid at 480 by 4000 pixels creates its item views, so
        // getChildCount sees them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        EditItemView hidden = null;
        // Takes the first grid item not yet shown on the home, and the loop stops as soon as one
        // is found.
        for (int i = 0; hidden == null && i < grid.getChildCount(); i++) {
            EditItemView item = (EditItemView) grid.getChildAt(i);
            hidden = item.getUIData().isVisible() ? null : item;
        }
        String added = hidden.getUIData().getId();
        hidden.performClick();
        // Waits up to 1000 rounds of 10 ms, about ten seconds, for the check animation to load,
        // idling the looper each round so the loaded result is delivered.
        for (int i = 0; i < 1000 && hidden.checkAnimation.getComposition() == null; i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hidden.checkAnimation.getComposition() != null);

        activity.applyBar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> expected = new ArrayList<String>(before);
        // The added section is stored after the sections already shown.
        expected.add(added);
        assertEquals(expected, storedVisibleCodes());
    }
}
