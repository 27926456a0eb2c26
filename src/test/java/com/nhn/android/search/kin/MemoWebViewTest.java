/*
 * Opens the memo screen with the extras it reads (a two-window flag, the page title and the page
 * URL) and checks both sides of its sign-in gate. Signed out, it asks for sign-in first and closes
 * when that is cancelled; signed in, it loads a memo URL built from the title and URL into its
 * InAppWebViewFragment.
 */
package com.nhn.android.search.kin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The memo page the browser's MEMO menu opens (the intent InAppBrowserActivityTest sees it send). */
@RunWith(RobolectricTestRunner.class)
public class MemoWebViewTest {

    private static MemoWebView open(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoWebView.class)
                .putExtra("extra_from_twowindow", false).putExtra("title", title).putExtra("url", url);
        MemoWebView memo = Robolectric.buildActivity(MemoWebView.class, intent).setup().get();
        // Idling runs the work the screen posts after setup, such as starting sign-in or loading
        // the page.
        shadowOf(Looper.getMainLooper()).idle();
        return memo;
    }

    /**
     * Signed out, the sign-in screen comes first and closing it without signing in closes the memo;
     * signed in, the memo page opens in the screen's web view with the page's title and address.
     */
    @Test
    public void memoPageOpensForThePageOnceSignedIn() throws Exception {
        MemoWebView memo = open("Weather", "https://weather.example.org/");
        ShadowActivity.IntentForResult login = shadowOf(memo).getNextStartedActivityForResult();
        // Sign-in is started with request code 0, and answering it with RESULT_CANCELED makes the
        // memo screen finish.
        assertEquals(0, login.requestCode);
        shadowOf(memo).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(memo.isFinishing());

        StubServerApplication.signIn("memo1");
        memo = open("Tides & moon", "http://m.example.com/news?id=3");
        Fragment page = memo.getSupportFragmentManager().findFragmentById(R.id.memo_web_view);
        assertTrue(page instanceof InAppWebViewFragment);
        WebView web = (WebView) ((InAppWebViewFragment) page).getWebView().getThis();
        // The title and the page URL are form-encoded into the query: a space becomes +, & becomes
        // %26, and :, /, ? and = are escaped, so "Tides & moon" turns into Tides+%26+moon.
        assertEquals("http://m.memo.example/plugin/view.nhn?content=Tides+%26+moon&linkDisplayText=Tides+%26+moon"
                + "&linkUrl=http%3A%2F%2Fm.example.com%2Fnews%3Fid%3D3&serviceType=NVAPP", shadowOf(web).getLastLoadedUrl());
        assertFalse(memo.isFinishing());
    }
}
