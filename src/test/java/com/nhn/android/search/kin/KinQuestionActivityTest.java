/*
 * Drives the question-writing screen under Robolectric by typing into its title and content
 * fields, pressing confirm or calling submitQuestion, and then reading back what it started, which
 * dialogs it showed and the shared QuestionDraft instance. The sound-button tests go through a
 * first-use tip dialog to the recorder screen. They build that recorder from the exact intent the
 * question screen started, and they hand its result code back through receiveResult, so the
 * question screen sees the whole round trip. QuestionDraft comes from getInstance, so values
 * written in one step stay visible to the steps and tests after it.
 */
package com.nhn.android.search.kin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The explicit main-looper idles further down run work the screens post or delay, such as the
 * recorder starting, before the assertions look at it.
 */
@RunWith(RobolectricTestRunner.class)
public class KinQuestionActivityTest {

    /**
     * Sets the text directly on the EditText, so the field's text watchers and input filters still
     * run, and the confirm-button and 80-letter checks below rely on them.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void draftGoesToThePostScreenAndClosesWhenPosted() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their listeners are attached before anything is typed.
        KinQuestionActivity activity = Robolectric.buildActivity(KinQuestionActivity.class).setup().get();
        // With both fields empty, confirm is not clickable; it becomes clickable only once both
        // the title and the content hold text.
        assertFalse(activity.findViewById(R.id.kin_btn_confirm).isClickable());

        type(activity, R.id.kin_input_title, "How do tides work");
        type(activity, R.id.kin_input_content, "Why twice a day?");
        assertTrue(activity.findViewById(R.id.kin_btn_confirm).isClickable());
        activity.findViewById(R.id.kin_btn_confirm).performClick();

        // The post screen is started for a result with request code 6, and by then the draft
        // already holds the title and content copied from the fields.
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KinPostQuestionActivity.class.getName(), post.intent.getComponent().getClassName());
        assertEquals(6, post.requestCode);
        assertEquals("How do tides work", QuestionDraft.getInstance().title);
        assertEquals("Why twice a day?", QuestionDraft.getInstance().content);
        // getDraftText joins the title and the content with a newline.
        assertEquals("How do tides work\nWhy twice a day?", QuestionDraft.getDraftText());

        // Answering the post request with RESULT_OK makes the question screen finish and pass
        // result code 2 on to whoever started it.
        shadowOf(activity).receiveResult(post.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void shortTitleIsRejectedAndChangedTitleDropsTheDirectory() {
        KinQuestionActivity activity = Robolectric.buildActivity(KinQuestionActivity.class).setup().get();
        // spaces do not count: "ab c d" has four letters
        type(activity, R.id.kin_input_title, "ab c d");
        type(activity, R.id.kin_input_content, "long enough content");
        // submitQuestion is called directly, so the title check runs without going through the
        // button.
        activity.submitQuestion();
        // The rejection shows a dialog with the kin_warn_title message and starts no screen.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);
        assertEquals(activity.getString(R.string.kin_warn_title), shadowOf(warning).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An older title and a chosen directory are planted in the draft; submitting a different
        // title clears the directory and stores the new title.
        QuestionDraft draft = QuestionDraft.getInstance();
        draft.title = "Old title";
        draft.currentDir = new com.nhn.android.search.dao.kin.KinDirectory("1", "Science", "Science");
        type(activity, R.id.kin_input_title, "A new title");
        activity.submitQuestion();
        assertNull(draft.currentDir);
        assertEquals("A new title", draft.title);
    }

    /** A title typed one past the 80-letter limit keeps its first 80 letters. */
    @Test
    public void overlongTitleKeepsEightyLetters() {
        KinQuestionActivity activity = Robolectric.buildActivity(KinQuestionActivity.class).setup().get();
        StringBuilder title = new StringBuilder();
        // i % 26 cycles through a to z, so the 81st letter (index 80, and 80 = 3 * 26 + 2) is 'c',
        // and that is the letter the field's limit drops.
        for (int i = 0; i < 81; i++) {
            title.append((char) ('a' + i % 26));
        }
        type(activity, R.id.kin_input_title, title.toString());
        assertEquals(title.substring(0, 80), ((EditText) activity.findViewById(R.id.kin_input_title)).getText().toString());
    }

    /** Records on the recorder screen the question's sound button opens, then leaves it with the given button. */
    private static void record(KinQuestionActivity question, int leaveWith) {
        // The caller must already have opened the recorder through the sound button; this takes
        // the next started-for-result intent and checks that it targets the recorder.
        ShadowActivity.IntentForResult open = shadowOf(question).getNextStartedActivityForResult();
        assertEquals(KinAudioRecordActivity.class.getName(), open.intent.getComponent().getClassName());
        // The recorder is built from that same intent, so it gets the extras the question screen
        // put on it.
        KinAudioRecordActivity recorder = Robolectric.buildActivity(KinAudioRecordActivity.class, open.intent).setup().get();
        // Two seconds of main-looper time let the recorder's delayed start run, after which its
        // recording flag is true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(recorder.recording);
        // The leaving button sets the recorder's result code, which is then delivered to the
        // question screen with no data intent.
        recorder.findViewById(leaveWith).performClick();
        shadowOf(question).receiveResult(open.intent, shadowOf(recorder).getResultCode(), null);
    }

    /** The sound button's first-use tip leads to the recorder; a finished recording is attached, a recording left with back is not. */
    @Test
    public void recordedVoiceIsAttached() {
        // RECORD_AUDIO is granted on the application before the screen is built, because the sound
        // path needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KinQuestionActivity question = Robolectric.buildActivity(KinQuestionActivity.class).setup().get();
        question.findViewById(R.id.kin_btn_sound).performClick();
        // On first use the sound button shows a tip dialog; its positive button leads on, and
        // idling runs the recorder's start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        record(question, R.id.back_button);
        // Leaving with back attaches nothing, so the sound button stays unselected.
        assertFalse(question.findViewById(R.id.kin_btn_sound).isSelected());

        // The second press has no tip to dismiss, because record() expects the recorder to have
        // been started already.
        question.findViewById(R.id.kin_btn_sound).performClick();
        record(question, R.id.complete_button);
        assertTrue(question.findViewById(R.id.kin_btn_sound).isSelected());
        assertEquals(question.getString(R.string.kin_record_sound_success), ShadowToast.getTextOfLatestToast());
        // Completing the recording selects the button, shows the success toast and stores the
        // recording's file path in the draft.
        assertTrue(QuestionDraft.getInstance().audioPath.endsWith("examplecorp_kin_sound.m4a"));
    }

    /** An attached recording deleted from the sound button's list is gone: the button is cleared and nothing reopens. */
    @Test
    public void attachedRecordingIsDeletedFromTheSoundList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KinQuestionActivity question = Robolectric.buildActivity(KinQuestionActivity.class).setup().get();
        question.findViewById(R.id.kin_btn_sound).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        record(question, R.id.complete_button);
        assertTrue(question.findViewById(R.id.kin_btn_sound).isSelected());

        // With a recording attached, the sound button opens a list; item 2 leads to a confirm
        // dialog whose positive button deletes the attachment.
        question.findViewById(R.id.kin_btn_sound).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(QuestionDraft.getInstance().audioPath);
        assertFalse(question.findViewById(R.id.kin_btn_sound).isSelected());
        // No dialog opens after the confirm dialog, and no recorder is started.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == confirm);
        assertNull(shadowOf(question).getNextStartedActivityForResult());
    }

    /** A recording deleted on the recorder screen (stop button, then yes) is not attached when the screen is completed. */
    @Test
    public void deletedRecordingIsNotAttached() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KinQuestionActivity question = Robolectric.buildActivity(KinQuestionActivity.class).setup().get();
        question.findViewById(R.id.kin_btn_sound).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult open = shadowOf(question).getNextStartedActivityForResult();
        KinAudioRecordActivity recorder = Robolectric.buildActivity(KinAudioRecordActivity.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(recorder.recording);

        // Pressing record and then stop brings up a confirm dialog, and its yes deletes the take,
        // so the complete button afterwards returns RESULT_CANCELED.
        recorder.findViewById(R.id.record_button).performClick();
        recorder.findViewById(R.id.stop_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        recorder.findViewById(R.id.complete_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        shadowOf(question).receiveResult(open.intent, shadowOf(recorder).getResultCode(), null);
        assertFalse(question.findViewById(R.id.kin_btn_sound).isSelected());
    }
}
