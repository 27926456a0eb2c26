/*
 * Checks KinDirSelectActivity, which switches between a recommended directory list and a
 * level-by-level picker using state kept in the QuestionDraft and KinDirSession singletons. The
 * first test starts on the recommended list, switches to the picker and back, and sends network
 * requests to a closed port; it expects a retry dialog whose decline finishes the activity. The
 * second test starts in manual mode with all five levels set and expects the confirm button to be
 * enabled. Both tests restore the shared state in finally blocks.
 */
package com.nhn.android.search.kin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.kin.KinDirectory;

import com.nhn.android.testing.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ProxySelector;

/** The directory picker the question form opens (plain intent, from KinPostQuestionActivity). */
@RunWith(RobolectricTestRunner.class)
public class KinDirSelectActivityTest {

    @Test
    public void recommendedListFirstThenHandPickedAndAFailedLoadCanBeDeclined() throws Exception {
        // With manualSelection false, the picker opens on the recommended list.
        QuestionDraft.getInstance().manualSelection = false;
        // the question form opens the picker once a title is typed
        KinDirSession.getInstance().title = "How do tides work";
        // the directory server cannot be reached: requests go to a closed local port
        ProxySelector saved = LocalHttpServer.proxyToClosedPort();
        // proxyToClosedPort returns the previous ProxySelector, which is restored in finally.
        try {
            KinDirSelectActivity activity = Robolectric.buildActivity(KinDirSelectActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), KinDirSelectActivity.class)).setup().get();
            assertTrue(activity.recommendFragment.isVisible());

            // switching shows the level-by-level picker; the title names it, the button the other
            activity.findViewById(R.id.kin_recommend_dir_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Switching records the manual choice in the shared draft.
            assertTrue(QuestionDraft.getInstance().manualSelection);
            assertEquals(activity.getString(R.string.kin_dir), ((TextView) activity.findViewById(R.id.kin_dir_select_title_text)).getText().toString());
            assertEquals(activity.getString(R.string.kin_recommend_dir_btn), ((TextView) activity.findViewById(R.id.kin_recommend_dir_btn)).getText().toString());
            assertTrue(activity.firstHandFragment.isVisible());
            assertTrue(activity.recommendFragment.isHidden());
            // Switching back shows the recommended list again, and its load cannot reach the
            // server.
            activity.findViewById(R.id.kin_recommend_dir_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // the recommended list could not load: retry is offered, declining closes the picker
            AlertDialog retry = null;
            // Polls up to 500 times at 10 ms, idling the main looper each time, until the retry
            // dialog appears.
            for (int i = 0; i < 500 && retry == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                retry = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertNotNull(retry);
            // The negative button declines the retry.
            retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            ProxySelector.setDefault(saved);
            QuestionDraft.getInstance().manualSelection = false;
        }
    }

    /** Reopened with all five levels picked, the level-by-level picker still lets the choice be confirmed. */
    @Test
    public void fiveLevelsPickedCanBeConfirmed() {
        QuestionDraft.getInstance().manualSelection = true;
        try {
            for (int level = 0; level < 5; level++) {
                // Each level gets a directory whose id is the level number as text, from "0" to
                // "4".
                KinDirSession.getInstance().setSelection(level, new KinDirectory("" + level, "Level " + level, "Level " + level));
            }
            KinDirSelectActivity activity = Robolectric.buildActivity(KinDirSelectActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), KinDirSelectActivity.class)).setup().get();
            assertTrue(activity.firstHandFragment.isVisible());
            assertTrue(activity.findViewById(R.id.buttonConfirm).isEnabled());
        } finally {
            // Clears only level 0 of the session selection.
            KinDirSession.getInstance().setSelection(0, null);
            QuestionDraft.getInstance().manualSelection = false;
        }
    }
}
