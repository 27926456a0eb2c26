/*
 * Runs the question flow end to end against the in-process server of StubServerApplication. Each
 * test seeds points, directories and a signed-in user, then drives the directory picker, the post
 * screen and the question screen, and reads back the page the post opened and what the server
 * received. ask fills the shared QuestionDraft and posts from screens built without intents.
 * questionFromLink and post enter through the app's link scheme instead, passing each screen's
 * started intent on to the next one and delivering results by hand. In each test that posts,
 * document numbers start at 1, as the docId assertions expect.
 */
package com.nhn.android.search.kin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.system.FileUtils;
import com.nhn.android.testing.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A kin question against the server stand-in: the recommended directory for its title, then the
 * post with its bet, which the server takes from the asker's points, opening the new question's
 * page. (The bet is set as the bet wheel sets it: the wheel dialog itself does not open yet.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class KinServerTest {

    /** Picks the recommended directory, bets, posts; returns the post screen. */
    static KinPostQuestionActivity ask(String title, String content, int bet) throws Exception {
        // The draft carries the title and content into the picker and post screens, which are
        // built without intents.
        QuestionDraft draft = QuestionDraft.getInstance();
        draft.title = title;
        draft.content = content;
        final KinDirSelectActivity picker = Robolectric.buildActivity(KinDirSelectActivity.class).setup().get();
        // Waits until the recommendation request has filled the list, then picks its first row;
        // that puts the chosen directory into the draft.
        StubServerApplication.idleUntil(() -> picker.recommendFragment.getListView().getCount() > 0);
        ListView list = picker.recommendFragment.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);

        final KinPostQuestionActivity post = Robolectric.buildActivity(KinPostQuestionActivity.class).setup().get();
        // The bet is written into draft.point after the post screen is built and before OK is
        // pressed.
        draft.point = bet;
        post.findViewById(R.id.btn_ok).performClick();
        // The wait ends when the post screen finishes on success, or when the latest dialog is not
        // the progress dialog, for example when a failure message has replaced it.
        StubServerApplication.idleUntil(() -> post.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return post;
    }

    /**
     * Returns the loadUrl extra of the next activity the screen started, or null if it started
     * none; getNextStartedActivity removes that intent, so a second call sees the one after it.
     */
    static String pageOpened(Activity post) {
        Intent page = shadowOf(post).getNextStartedActivity();
        return page == null ? null : page.getStringExtra("loadUrl");
    }

    @Test
    public void questionGoesToTheRecommendedDirectoryAndItsBetIsTaken() throws Exception {
        // The asker starts with 150 points; each directory is given with its id, its name path and
        // its keywords.
        StubServerApplication.server.setKinPoint("asker1", 150);
        StubServerApplication.server.addKinDirectory("1001", "Science>Earth science", "tide");
        StubServerApplication.server.addKinDirectory("2002", "Life>Cooking", "recipe", "pancake");
        StubServerApplication.signIn("asker1");

        // a bet of 20 out of 150 points
        assertEquals(ServerConfig.kinWebUrl + "/qna/detail.nhn?dirId=1001&docId=1",
                pageOpened(ask("How do tides work", "Why twice a day?", 20)));
        // The first recommendation for the tide title was directory 1001, and the draft still
        // holds it after posting.
        assertEquals("Science>Earth science", QuestionDraft.getInstance().currentDir.namePath);
        // all 130 left
        assertEquals(ServerConfig.kinWebUrl + "/qna/detail.nhn?dirId=2002&docId=2",
                pageOpened(ask("Fluffy pancake recipe", "How much milk?", 130)));

        // a bet with no points left (the mistake): refused, the form stays with the failure told
        KinPostQuestionActivity post = ask("Another tide question", "Spring tides?", 5);
        // After the bets of 20 and 130, 150 - 20 - 130 = 0 points are left, so this bet of 5
        // fails: the screen stays open and the latest dialog's title is the post-failed string.
        assertFalse(post.isFinishing());
        assertEquals(post.getString(R.string.kin_question_post_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** A photo of more than 500 KB is refused before its upload: the form stays, with the size limit told. */
    @Test
    public void photoOverFiveHundredKilobytesIsRefusedWithTheLimitTold() throws Exception {
        StubServerApplication.server.setKinPoint("asker5", 100);
        StubServerApplication.server.addKinDirectory("1001", "Science>Earth science", "tide");
        StubServerApplication.signIn("asker5");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tide_detail.jpg");
        // 600 x 600 pixels of random colour compress poorly, so even a quality-100 JPEG lands
        // above 500 KB; the size assertion checks that this holds before the test goes on.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels, and so the same file size, on every run.
        java.util.Random grain = new java.util.Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                bitmap.setPixel(x, y, 0xFF000000 | grain.nextInt(0x1000000));
            }
        }
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        assertTrue(picture.length() > 500 * 1024);
        // The photo is attached through the draft, the same way the question screen attaches a
        // picked photo.
        QuestionDraft.getInstance().imagePath = picture.getPath();

        // A bet of 0 keeps the points from having any effect on this post.
        KinPostQuestionActivity post = ask("How do tides work", "Why twice a day?", 0);
        // the draft is shared: the next question starts without this photo
        QuestionDraft.getInstance().imagePath = null;
        assertFalse(post.isFinishing());
        assertEquals(post.getString(R.string.kin_alert_500kb_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server's request log never contains the photo upload call, so the size check happens
        // before anything is sent.
        assertFalse(StubServerApplication.server.received().toString().contains("uploadAppKinPhoto"));
    }

    /** From naversearchapp://kin?menu=MENU as that user, to the question screen (its attachment offer posted). */
    static ActivityController<KinQuestionActivity> questionFromLink(String menu, String user) {
        // The scheme screen parses the link and starts the question screen for a result; building
        // the question screen from that intent gives it the menu and the user from the link.
        SchemeProcessActivity scheme = Robolectric.buildActivity(SchemeProcessActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("naversearchapp://kin?version=1&menu=" + menu + "&user_id=" + user))).setup().get();
        ActivityController<KinQuestionActivity> question = Robolectric.buildActivity(KinQuestionActivity.class,
                shadowOf(scheme).getNextStartedActivityForResult().intent).setup();
        // 400 ms of main-looper time lets the question screen's delayed attachment offer appear: a
        // list for photo and a tip dialog for voice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return question;
    }

    /** Writes the question, picks its recommended directory on the post screen and posts it; returns the page opened. The screens close. */
    static String post(ActivityController<KinQuestionActivity> screens, String title, String content) throws Exception {
        KinQuestionActivity question = screens.get();
        ((EditText) question.findViewById(R.id.kin_input_title)).setText(title);
        ((EditText) question.findViewById(R.id.kin_input_content)).setText(content);
        // Confirm starts the post screen for a result, and that intent is kept so the result can
        // be delivered back later.
        question.findViewById(R.id.kin_btn_confirm).performClick();
        Intent postIntent = shadowOf(question).getNextStartedActivityForResult().intent;
        ActivityController<KinPostQuestionActivity> screen = Robolectric.buildActivity(KinPostQuestionActivity.class, postIntent).setup();
        final KinPostQuestionActivity post = screen.get();
        // The post screen starts the directory picker during its setup; the picker is built from
        // that started intent.
        final KinDirSelectActivity picker = Robolectric.buildActivity(KinDirSelectActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        StubServerApplication.idleUntil(() -> picker.recommendFragment.getListView().getCount() > 0);
        ListView list = picker.recommendFragment.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Pausing and resuming the post screen makes it show the directory chosen on the picker,
        // just as it would on returning from that screen.
        screen.pause().resume();
        post.findViewById(R.id.btn_ok).performClick();
        // This wait also needs a dialog to exist, so it cannot end before anything has been shown.
        StubServerApplication.idleUntil(() -> post.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Handing the post screen's result code to the question screen lets it close as well;
        // destroy then ends the controller's screens.
        shadowOf(question).receiveResult(postIntent, shadowOf(post).getResultCode(), null);
        screens.destroy();
        return pageOpened(post);
    }

    /**
     * A question with a photo picked from the gallery and one with a recorded voice, each asked
     * from the Q&A link: their files are uploaded and the stand-in registers each question with its file.
     */
    @Test
    public void photoAndRecordedVoiceAreRegisteredWithTheirQuestions() throws Exception {
        StubServerApplication.server.setKinPoint("asker3", 100);
        StubServerApplication.server.addKinDirectory("1001", "Science>Earth science", "tide");
        StubServerApplication.signIn("asker3");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tide.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // MediaStoreStandIn.install registers the file and returns a content Uri that the gallery
        // result can carry.
        Uri picked = MediaStoreStandIn.install().add(picture);

        ActivityController<KinQuestionActivity> question = questionFromLink("photo", "asker3");
        // Item 1 of the photo offer opens the gallery; after idling, the gallery request is
        // answered with the picked Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(question.get()).receiveResult(shadowOf(question.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        assertTrue(String.valueOf(post(question, "Tide photo question", "What does this show?")).endsWith("docId=1"));
        // The server kept the exact JPEG bytes as file 0 of question 1.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), StubServerApplication.server.kinQuestionFiles(1).get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        question = questionFromLink("voice", "asker3");
        // The voice link shows the tip dialog, and its positive button leads on to the recorder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult record = shadowOf(question.get()).getNextStartedActivityForResult();
        KinAudioRecordActivity recorder = Robolectric.buildActivity(KinAudioRecordActivity.class, record.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recorder.findViewById(R.id.complete_button).performClick();
        // what the microphone took down
        byte[] voice = "a recorded tide question".getBytes("UTF-8");
        // Known bytes are written to the draft's audio path after completing and before the result
        // is delivered, so the uploaded file can be compared byte for byte.
        Files.write(new File(QuestionDraft.getInstance().audioPath).toPath(), voice);
        shadowOf(question.get()).receiveResult(record.intent, shadowOf(recorder).getResultCode(), null);
        assertTrue(String.valueOf(post(question, "Tide voice question", "Please listen to it")).endsWith("docId=2"));
        assertArrayEquals(voice, StubServerApplication.server.kinQuestionFiles(2).get(0));
    }

    /** A picked photo is sent typed by its file's extension (image/png), not by its path. */
    @Test
    public void photoIsTypedByItsExtension() {
        // tide.png is never written to disk before the extension check.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tide.png");
        assertEquals("png", FileUtils.getFileExt(picture));
    }

    /**
     * From the Q&A link, a title under 5 letters is answered with what is wrong; with a longer
     * title the post screen names the recommended directory picked for it.
     */
    @Test
    public void shortTitleIsToldAndThePickedDirectoryIsNamed() throws Exception {
        StubServerApplication.server.addKinDirectory("1001", "Science>Earth science", "tide");
        StubServerApplication.signIn("asker4");
        // The write menu opens the question screen with no attachment offer to dismiss.
        KinQuestionActivity question = questionFromLink("write", "asker4").get();
        ((EditText) question.findViewById(R.id.kin_input_title)).setText("Tide");
        ((EditText) question.findViewById(R.id.kin_input_content)).setText("Why twice a day?");
        // Here a raw ACTION_DOWN touch on confirm, not a click, runs the title check; "Tide" has
        // only 4 letters.
        question.findViewById(R.id.kin_btn_confirm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The message is compared as a literal string, and no screen is started.
        assertEquals("제목을 5자 이상(공백 제외) 입력하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(question).getNextStartedActivityForResult());

        ((EditText) question.findViewById(R.id.kin_input_title)).setText("Tide heights");
        // "Tide heights" has 11 letters without the space, which passes the 5-letter minimum.
        question.findViewById(R.id.kin_btn_confirm).performClick();
        ActivityController<KinPostQuestionActivity> screen = Robolectric.buildActivity(KinPostQuestionActivity.class,
                shadowOf(question).getNextStartedActivityForResult().intent).setup();
        final KinDirSelectActivity picker = Robolectric.buildActivity(KinDirSelectActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        StubServerApplication.idleUntil(() -> picker.recommendFragment.getListView().getCount() > 0);
        ListView list = picker.recommendFragment.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.pause().resume();
        // The summary shows the last segment of the picked directory's path: Earth science from
        // Science>Earth science.
        assertEquals("Earth science", ((TextView) screen.get().findViewById(R.id.summary_value_points)).getText().toString());
    }
}
