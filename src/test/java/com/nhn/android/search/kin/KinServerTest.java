package com.nhn.android.search.kin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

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
        QuestionDraft draft = QuestionDraft.getInstance();
        draft.title = title;
        draft.content = content;
        final KinDirSelectActivity picker = Robolectric.buildActivity(KinDirSelectActivity.class).setup().get();
        StubServerApplication.idleUntil(() -> picker.recommendFragment.getListView().getCount() > 0);
        ListView list = picker.recommendFragment.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);

        final KinPostQuestionActivity post = Robolectric.buildActivity(KinPostQuestionActivity.class).setup().get();
        draft.point = bet;
        post.findViewById(R.id.btn_ok).performClick();
        StubServerApplication.idleUntil(() -> post.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return post;
    }

    static String pageOpened(Activity post) {
        Intent page = shadowOf(post).getNextStartedActivity();
        return page == null ? null : page.getStringExtra("loadUrl");
    }

    @Test
    public void questionGoesToTheRecommendedDirectoryAndItsBetIsTaken() throws Exception {
        StubServerApplication.server.setKinPoint("asker1", 150);
        StubServerApplication.server.addKinDirectory("1001", "Science>Earth science", "tide");
        StubServerApplication.server.addKinDirectory("2002", "Life>Cooking", "recipe", "pancake");
        StubServerApplication.signIn("asker1");

        // a bet of 20 out of 150 points
        assertEquals(ServerConfig.kinWebUrl + "/qna/detail.nhn?dirId=1001&docId=1",
                pageOpened(ask("How do tides work", "Why twice a day?", 20)));
        assertEquals("Science>Earth science", QuestionDraft.getInstance().currentDir.namePath);
        // all 130 left
        assertEquals(ServerConfig.kinWebUrl + "/qna/detail.nhn?dirId=2002&docId=2",
                pageOpened(ask("Fluffy pancake recipe", "How much milk?", 130)));

        // a bet with no points left (the mistake): refused, the form stays with the failure told
        KinPostQuestionActivity post = ask("Another tide question", "Spring tides?", 5);
        assertFalse(post.isFinishing());
        assertEquals(post.getString(R.string.kin_question_post_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
