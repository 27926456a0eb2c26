/*
 * Tests the activity without its own screen that handles add-shortcut links. A complete link shows
 * a confirmation dialog naming the decoded title and keeps the activity open until the dialog is
 * answered; links missing parameters or using another host finish at once; a version newer than
 * the app offers the downloader instead. Only create() runs, and the main looper is idled after
 * each button click so the dialog's posted handling completes before finishing is checked.
 */
package com.nhn.android.search.ui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.nhn.android.search.appdownloader2.AppDownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SchemeProcessNoUIActivityTest {

    /**
     * The title is percent-encoded, so the dialog must show "My Page" decoded; links without
     * serviceCode and icon are the incomplete case tested below.
     */
    private static final String SHORTCUT = "naversearchapp://addshortcut?title=My%20Page&serviceCode=svc"
            + "&url=https://example.com/&icon=https://example.com/i.png";

    private SchemeProcessNoUIActivity start(String uri) {
        return Robolectric.buildActivity(SchemeProcessNoUIActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create().get();
    }

    @Test
    public void addShortcutAsksToConfirmAndClosesWhenDismissed() {
        SchemeProcessNoUIActivity activity = start(SHORTCUT);
        // The activity stays open while it waits for the confirmation.
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("'My Page' 바로가기"));
        // The negative button declines; idling lets the dialog's posted click handling run, after
        // which the activity has finished.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addShortcutWithoutItsParametersOrOtherHostCloses() {
        assertTrue(start("naversearchapp://addshortcut?title=x&url=https://example.com/").isFinishing());
        // The incomplete link finished without showing any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(start("naversearchapp://other?title=x").isFinishing());
    }

    @Test
    public void newerVersionOffersUpdate() {
        // version=26 counts as newer than the app, so the dialog offered is the update, and its
        // positive button starts the downloader for the app's own package and finishes.
        SchemeProcessNoUIActivity activity = start(SHORTCUT + "&version=26");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDownloaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getPackageName(), next.getStringExtra("AUTO_START"));
        assertTrue(activity.isFinishing());
    }

    /** A version that is not a number is no newer app: the link is handled as without one. */
    @Test
    public void versionThatIsNotANumberIsHandled() {
        SchemeProcessNoUIActivity activity = start(SHORTCUT + "&version=2.6");
        // No update is offered: the latest dialog is still the shortcut confirmation and the
        // activity stays open waiting for it.
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("'My Page' 바로가기"));
    }
}
