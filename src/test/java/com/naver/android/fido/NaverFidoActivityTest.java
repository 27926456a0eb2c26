/*
 * Robolectric test that opens the in-app browser from a plain activity, takes the "npy" JavaScript
 * bridge from its web view and asks it to register a fingerprint. With no secure lock screen, the
 * FIDO activity finishes at once. Its result is fed back to the browser, and the page must get a
 * javascript:onRegResult call with an argument.
 */
package com.naver.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.ShadowWebIconDatabase;
import com.nhn.android.search.browser.bridge.FingerprintBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Fingerprint (FIDO) registration that a page asks for through the browser's "npy" bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class NaverFidoActivityTest {

    @Test
    public void pageRegistrationWithoutAnEnrolledFingerprintAnswersThePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserLauncher.openInAppBrowser(host, "https://m.portal.example/fido");
        // The browser is built from the intent that openInAppBrowser started from the host
        // activity.
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs pending main-looper tasks so that the first page fragment and its web view exist.
        shadowOf(Looper.getMainLooper()).idle();
        InAppBrowserFragment page = browser.getMultiWebView().getCurrentFragment();
        // The platform WebView is what the shadow can query for JavaScript interfaces and loaded
        // URLs.
        android.webkit.WebView web = (android.webkit.WebView) page.getWebView().getThis();

        // the page's script asks: no fingerprint here (no secure lock screen), then registers anyway
        FingerprintBridge npy = (FingerprintBridge) shadowOf(web).getJavascriptInterface("npy");
        assertFalse(npy.isAvailableFP());
        npy.regFP();
        ShadowActivity.IntentForResult reg = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(NaverFidoActivity.class.getName(), reg.intent.getComponent().getClassName());
        assertEquals("reg", reg.intent.getStringExtra(NaverFidoManager.FIDO_INTENT_EXTRA_MODE));

        // Started directly from the recorded intent, it must already be finishing after setup,
        // because registration cannot go on without a fingerprint.
        NaverFidoActivity fido = Robolectric.buildActivity(NaverFidoActivity.class, reg.intent).setup().get();
        assertTrue(fido.isFinishing());
        Intent result = shadowOf(fido).getResultIntent();
        // Hands the FIDO activity's result code and data back to the browser as if that activity
        // had returned.
        shadowOf(browser).receiveResult(reg.intent, shadowOf(fido).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastLoadedUrl();
        // The answer must pass an argument, not be the bare "javascript:onRegResult()".
        assertTrue(answer, answer.startsWith("javascript:onRegResult(") && answer.length() > "javascript:onRegResult()".length());
    }
}
