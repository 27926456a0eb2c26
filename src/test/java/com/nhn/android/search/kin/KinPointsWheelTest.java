package com.nhn.android.search.kin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.dao.kin.KinDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bet wheel of the question's post screen, with the asker's points from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class KinPointsWheelTest {

    /** Opens the points wheel from the post screen and confirms the row at that index. */
    private static WheelDialogFragment<?> choosePoints(KinPostQuestionActivity post, int row) throws Exception {
        post.findViewById(R.id.photo_extra).performClick();
        WheelDialogFragment<?> wheel = null;
        for (long end = System.currentTimeMillis() + 10000; wheel == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            wheel = (WheelDialogFragment<?>) post.getSupportFragmentManager().findFragmentByTag("KinWheelFragment");
        }
        shadowOf(Looper.getMainLooper()).idle();
        wheel.wheel.setCurrentItem(row);
        wheel.getView().findViewById(R.id.buttonConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return wheel;
    }

    /**
     * Points chosen on the wheel (up to 30% of the asker's 200: no point, 5 ... 60; "no point"
     * first, then 20) are the question's bet: the question is registered and the server takes the
     * bet, so the next wheel offers less.
     */
    @Test
    public void pointsChosenOnTheWheelAreBet() throws Exception {
        StubServerApplication.server.setKinPoint("asker2", 200);
        StubServerApplication.server.addKinDirectory("1001", "Science>Earth science", "tide");
        StubServerApplication.signIn("asker2");
        QuestionDraft draft = QuestionDraft.getInstance();
        draft.title = "How do tides work";
        draft.content = "Why twice a day?";
        draft.currentDir = new KinDirectory("1001", "Earth science", "Science>Earth science");
        KinPostQuestionActivity post = Robolectric.buildActivity(KinPostQuestionActivity.class).setup().get();

        assertEquals(13, choosePoints(post, 0).items.size());
        assertEquals(0, draft.point);
        assertEquals(post.getString(R.string.no_point), ((TextView) post.findViewById(R.id.summary_value_wheel)).getText().toString());
        choosePoints(post, 4);
        assertEquals(20, draft.point);

        post.findViewById(R.id.btn_ok).performClick();
        for (long end = System.currentTimeMillis() + 10000; !post.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(post).getNextStartedActivity().getStringExtra("loadUrl").endsWith("/qna/detail.nhn?dirId=1001&docId=1"));
        // 180 points left: no point, 5 ... 50
        KinPostQuestionActivity next = Robolectric.buildActivity(KinPostQuestionActivity.class).setup().get();
        assertEquals(11, choosePoints(next, 0).items.size());
    }
}
