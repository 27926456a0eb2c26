/*
 * Walks the question flow from a scheme link to a registered question. SchemeProcessActivity
 * requires sign-in and then starts KinQuestionActivity, which starts KinPostQuestionActivity,
 * whose points wheel sets QuestionDraft.point. The test server holds the asker's points and one
 * directory, and registering a question takes the bet from those points. Each screen is built from
 * the intent the previous screen started, and results are passed back with receiveResult, so the
 * screens close in order.
 */
package com.nhn.android.search.kin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.AccountSyncHelper;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.dao.kin.KinDirectory;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** A question asked from the Q&A page's link, with points bet on the post screen's wheel, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class KinPointsWheelTest {

    /** Opens the points wheel from the post screen and confirms the row at that index. */
    private static WheelDialogFragment<?> choosePoints(KinPostQuestionActivity post, int row) throws Exception {
        post.findViewById(R.id.photo_extra).performClick();
        WheelDialogFragment<?> wheel = null;
        // Waits up to 10 seconds, in 20 ms steps, for the fragment tagged KinWheelFragment to be
        // attached.
        for (long end = System.currentTimeMillis() + 10000; wheel == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            wheel = (WheelDialogFragment<?>) post.getSupportFragmentManager().findFragmentByTag("KinWheelFragment");
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is no point, and later rows go up in steps of 5.
        wheel.wheel.setCurrentItem(row);
        wheel.getView().findViewById(R.id.buttonConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return wheel;
    }

    /**
     * naversearchapp://kin?menu=voice asks a signed-out user to sign in first, then opens the
     * question with the voice attachment offered. Points chosen on the wheel (up to 30% of the
     * asker's 200: no point, 5 ... 60; "no point" first, then 20) are the question's bet: the
     * question is registered, the screens close, and the server takes the bet, so the next wheel
     * offers less.
     */
    @Test
    public void pointsChosenOnTheWheelAreBet() throws Exception {
        StubServerApplication.server.setKinPoint("asker2", 200);
        StubServerApplication.server.addKinDirectory("1001", "Science>Earth science", "tide");
        SchemeProcessActivity scheme = Robolectric.buildActivity(SchemeProcessActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("naversearchapp://kin?version=1&menu=voice&user_id=asker2"))).setup().get();
        // While the user is signed out, the link first starts the sign-in screen for a result.
        assertEquals(NLoginGlobalNormalSignInActivity.class.getName(),
                shadowOf(scheme).getNextStartedActivityForResult().intent.getComponent().getClassName());
        StubServerApplication.signIn("asker2");
        // Reports the sign-in to the scheme screen, which then starts the question screen for a
        // result.
        AccountSyncHelper.notifyLoginResult(scheme, LoginType.NORMAL, "asker2", null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult ask = shadowOf(scheme).getNextStartedActivityForResult();
        KinQuestionActivity question = Robolectric.buildActivity(KinQuestionActivity.class, ask.intent).setup().get();
        // Runs the main-looper work due within 200 ms, after which the voice tip dialog is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(question.getString(R.string.kin_record_audio_tip), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining the tip leaves the question screen open for typing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((EditText) question.findViewById(R.id.kin_input_title)).setText("How do tides work");
        ((EditText) question.findViewById(R.id.kin_input_content)).setText("Why twice a day?");
        question.findViewById(R.id.kin_btn_confirm).performClick();
        ShadowActivity.IntentForResult postIntent = shadowOf(question).getNextStartedActivityForResult();
        QuestionDraft draft = QuestionDraft.getInstance();
        // The draft's directory is set directly, with the id 1001 that was added to the server.
        draft.currentDir = new KinDirectory("1001", "Earth science", "Science>Earth science");
        KinPostQuestionActivity post = Robolectric.buildActivity(KinPostQuestionActivity.class, postIntent.intent).setup().get();

        // 30% of 200 is 60, so no point plus steps of 5 up to 60 gives 1 + 12 = 13 rows.
        assertEquals(13, choosePoints(post, 0).items.size());
        assertEquals(0, draft.point);
        assertEquals(post.getString(R.string.no_point), ((TextView) post.findViewById(R.id.summary_value_wheel)).getText().toString());
        // Row 4 counts no point, 5, 10, 15 and then 20, giving 20.
        choosePoints(post, 4);
        assertEquals(20, draft.point);

        post.findViewById(R.id.btn_ok).performClick();
        // Waits up to 10 seconds for registration to finish the post screen.
        for (long end = System.currentTimeMillis() + 10000; !post.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The next screen started loads the new question's detail page, with dirId 1001 and docId
        // 1.
        assertTrue(shadowOf(post).getNextStartedActivity().getStringExtra("loadUrl").endsWith("/qna/detail.nhn?dirId=1001&docId=1"));
        // Results are passed back by hand, from post to question to scheme, because activities
        // built separately by Robolectric do not deliver results to each other.
        shadowOf(question).receiveResult(postIntent.intent, shadowOf(post).getResultCode(), null);
        shadowOf(scheme).receiveResult(ask.intent, shadowOf(question).getResultCode(), null);
        assertTrue(question.isFinishing() && scheme.isFinishing());
        // 180 points left: no point, 5 ... 50
        KinPostQuestionActivity next = Robolectric.buildActivity(KinPostQuestionActivity.class).setup().get();
        // 30% of 180 is 54, and the last step of 5 within it is 50, so 1 + 10 = 11 rows.
        assertEquals(11, choosePoints(next, 0).items.size());
    }
}
