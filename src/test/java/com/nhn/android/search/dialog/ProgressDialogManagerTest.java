/*
 * Checks ProgressDialogManager, a singleton that shows a ProgressDialog over a given activity and
 * can close every dialog it has shown. The message is the keyword in single quotes followed
 * directly by the searching string resource. dismissAll must leave the dialog not showing.
 */
package com.nhn.android.search.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogManagerTest {

    /** The progress dialog shows the searching text with the keyword, and dismissAll closes it. */
    @Test
    public void showsProgressAndDismissesAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogManager manager = ProgressDialogManager.getInstance();
        manager.showProgressDialog(activity, 1, "cats");

        // getLatestDialog returns the most recently shown dialog, so no other dialog may open
        // between showProgressDialog and this line.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The quote marks wrap the keyword with no space before the resource text, giving 'cats'
        // followed by the string.
        assertEquals("'cats'" + activity.getString(R.string.search_dialog_progress_searching),
                ((ShadowProgressDialog) shadowOf(dialog)).getMessage().toString());

        // The dialog is closed through the manager rather than directly, so the check covers the
        // manager's own record of what it showed.
        manager.dismissAll();
        assertFalse(dialog.isShowing());
    }
}
