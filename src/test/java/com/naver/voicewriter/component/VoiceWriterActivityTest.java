/*
 * Drives the voice comment screen under Robolectric, both on its own and as the in-app browser
 * launches it from a page link. The browser tests load a page through openCommentPage, take the
 * WebView's client and call it with link URLs as if the page had followed them. The client starts
 * the writer for a result, and the answer handed back to the browser is checked as the JavaScript
 * last evaluated in that WebView. The spoken-comment test runs under StubServerApplication and
 * searches the lines its server received for the registration request.
 */
package com.naver.voicewriter.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.voicewriter.AppResources;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.ShadowWebIconDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The voice comment screen as a web page opens it from the browser: back cancels it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceWriterActivityTest {

    @Test
    public void backCancels() {
        // The intent carries no link parameters, so the writer opens with nothing but its class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceWriterActivity.class);
        // setup() takes the activity through create, start and resume, so back is pressed on a
        // screen that is already showing.
        VoiceWriterActivity activity = Robolectric.buildActivity(VoiceWriterActivity.class, intent).setup().get();
        activity.onBackPressed();
        // Back must do both things: finish the screen and leave RESULT_CANCELED as its result
        // code.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** A page's comment box link opens the voice writer from the browser; its comment, or its cancel, goes back to the box. */
    @Test
    @Config(shadows = ShadowWebIconDatabase.class)
    public void commentBoxLinkOpensTheWriterAndItsAnswerGoesToThePage() {
        InAppBrowserActivity browser = openCommentPage();
        // getThis yields the platform WebView, which shadowOf needs in order to reach the client
        // the browser installed.
        WebView web = (WebView) browser.getMultiWebView().getCurrentFragment().getWebView().getThis();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // another link of the audio platform is no comment box request
        client.shouldOverrideUrlLoading(web, "audioplatform://other?ticket=t-1");
        // A link of the same scheme but another host is not taken as a comment request; the
        // browser starts a plain ACTION_VIEW activity for it instead of the writer.
        assertEquals(Intent.ACTION_VIEW, shadowOf(browser).getNextStartedActivity().getAction());

        // Two rounds over the same link: a text answer with RESULT_OK, then null with
        // RESULT_CANCELED.
        for (String answer : new String[] {"hello, world", null}) {
            // A true return means the browser took the link itself, so the WebView does not load
            // it.
            assertTrue(client.shouldOverrideUrlLoading(web, "audioplatform://voicecomment?version=1&ticket=t-1&templateId=default&cpNo=7"));
            ShadowActivity.IntentForResult writer = shadowOf(browser).getNextStartedActivityForResult();
            assertEquals(VoiceWriterActivity.class.getName(), writer.intent.getComponent().getClassName());
            // Only the low 16 bits of the recorded request code are compared, so any bits set
            // above them do not affect the check.
            assertEquals(5009, writer.requestCode & 0xffff);
            // The result carries back the callback extra that the browser put on the writer's
            // intent, as the writer's own result would.
            Intent result = new Intent().putExtra(VoiceWriterActivity.EXTRA_RESULT, answer)
                    .putExtra(VoiceWriterActivity.EXTRA_CALLBACK, writer.intent.getStringExtra(VoiceWriterActivity.EXTRA_CALLBACK));
            shadowOf(browser).receiveResult(writer.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            // Traced: "hello, world" becomes setData('hello, world'), while the cancelled round
            // with a null answer becomes setData() with no argument.
            assertEquals(answer == null ? "cbox.Interface.audio().setData()" : "cbox.Interface.audio().setData('hello, world')",
                    shadowOf(web).getLastEvaluatedJavascript());
        }
    }

    /**
     * Words spoken on a page's comment box link are processed and registered with the voice comment
     * service for the link's ticket, template and number; the page gets the comment's key.
     */
    @Test
    @Config(application = StubServerApplication.class, shadows = ShadowWebIconDatabase.class)
    public void spokenCommentIsRegisteredForTheLinksBoxAndItsKeyGoesToThePage() throws Exception {
        // the device plays the processed audio (Robolectric's player plays only what it is told of)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        System.setProperty("speech.words", "좋은 글 감사합니다");
        InAppBrowserActivity browser = openCommentPage();
        WebView web = (WebView) browser.getMultiWebView().getCurrentFragment().getWebView().getThis();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "audioplatform://voicecomment?version=1&ticket=t%201&templateId=default&cpNo=7");
        Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
        // The writer is built from the very intent the browser started, so it gets the link's
        // ticket, template and number.
        VoiceWriterActivity writer = Robolectric.buildActivity(VoiceWriterActivity.class, intent).setup().get();
        // The microphone view is found by its resource name at run time, not through a generated
        // ID constant.
        writer.findViewById(writer.getResources().getIdentifier("bg_mic_ready", "id", writer.getPackageName())).performClick();
        View confirm = writer.findViewById(AppResources.IdResources.voice_comment_confirm);
        // Processing is finished once the confirm button becomes visible; idleUntil keeps running
        // queued work until then.
        StubServerApplication.idleUntil(() -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        StubServerApplication.idleUntil(writer::isFinishing);
        // The writer's result code and intent are delivered to the browser as the system would
        // after the writer finishes.
        shadowOf(browser).receiveResult(intent, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());

        String registered = null;
        // Each received line is checked in turn; the last one that starts with "voicecomment " is
        // the one kept.
        for (String line : StubServerApplication.server.received()) {
            registered = line.startsWith("voicecomment ") ? line : registered;
        }
        // String.valueOf(registered) becomes the assertion message, so a failure shows the line
        // that was found, or "null".
        assertTrue(String.valueOf(registered), registered != null && registered.contains(" ticket=t 1 templateId=default cpNo=7 "));
        // The second space-separated word of the line is taken as the comment key; for a line
        // "voicecomment K ticket=t 1 templateId=default cpNo=7 ...", the page must receive
        // setData('K').
        assertEquals("cbox.Interface.audio().setData('" + registered.split(" ")[1] + "')", shadowOf(web).getLastEvaluatedJavascript());
        System.clearProperty("speech.words");
    }

    private static InAppBrowserActivity openCommentPage() {
        // A bare Activity serves as the launcher's context, so the browser intent it starts can be
        // captured from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserLauncher.openInAppBrowser(host, "http://m.example.com/comments");
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Idling the main looper runs the work posted during setup, so the page and its WebView
        // are ready before the tests use them.
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }
}
