package com.naver.voicewriter.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

/** The voice comment screen as a web page opens it from the browser: back cancels it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceWriterActivityTest {

    @Test
    public void backCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceWriterActivity.class);
        VoiceWriterActivity activity = Robolectric.buildActivity(VoiceWriterActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** A page's comment box link opens the voice writer from the browser; its comment, or its cancel, goes back to the box. */
    @Test
    @Config(shadows = ShadowWebIconDatabase.class)
    public void commentBoxLinkOpensTheWriterAndItsAnswerGoesToThePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserLauncher.openInAppBrowser(host, "http://m.example.com/comments");
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) browser.getMultiWebView().getCurrentFragment().getWebView().getThis();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // another link of the audio platform is no comment box request
        client.shouldOverrideUrlLoading(web, "audioplatform://other?ticket=t-1");
        assertEquals(Intent.ACTION_VIEW, shadowOf(browser).getNextStartedActivity().getAction());

        for (String answer : new String[] {"hello, world", null}) {
            assertTrue(client.shouldOverrideUrlLoading(web, "audioplatform://voicecomment?version=1&ticket=t-1&templateId=default&cpNo=7"));
            ShadowActivity.IntentForResult writer = shadowOf(browser).getNextStartedActivityForResult();
            assertEquals(VoiceWriterActivity.class.getName(), writer.intent.getComponent().getClassName());
            assertEquals(5009, writer.requestCode & 0xffff);
            Intent result = new Intent().putExtra(VoiceWriterActivity.EXTRA_RESULT, answer)
                    .putExtra(VoiceWriterActivity.EXTRA_CALLBACK, writer.intent.getStringExtra(VoiceWriterActivity.EXTRA_CALLBACK));
            shadowOf(browser).receiveResult(writer.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            assertEquals(answer == null ? "cbox.Interface.audio().setData()" : "cbox.Interface.audio().setData('hello, world')",
                    shadowOf(web).getLastEvaluatedJavascript());
        }
    }
}
