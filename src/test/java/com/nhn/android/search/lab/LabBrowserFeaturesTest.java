/*
 * Drives the in-app browser with lab features switched on through the lab page, and checks what
 * each feature changes: image blocking in the page settings, the visibility of a browser button, a
 * hack check that sends the user home to a banner, the data saver's savings in the more menu, and
 * screen capture opening an editor. Each test turns a feature on with LabPage, then opens a page
 * through openPage, which keeps one ActivityController in the browser field and closes any earlier
 * one first. The main looper is idled after each step so posted work runs before the assertions.
 */
package com.nhn.android.search.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.ShadowWebIconDatabase;
import com.nhn.android.search.lab.feature.captureeditor.CaptureEditorActivity;
import com.nhn.android.search.lab.feature.captureeditor.CaptureEditorActivityTest;
import com.nhn.android.search.lab.feature.datasaver.DataSaverManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Lab features that the browser applies: image blocking, the assistant button and the hack check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class LabBrowserFeaturesTest {

    /**
     * The one browser activity open at a time; openPage replaces it, and closeBrowser, also run
     * after each test, tears it down and resets it to null.
     */
    private ActivityController<InAppBrowserActivity> browser;

    /** The browser keeps its pages across activities: each one is closed before the next opens. */
    @After
    public void closeBrowser() {
        // Null before the first openPage and after a close, so a test that opens no browser, or a
        // second call, does nothing here.
        if (browser != null) {
            browser.pause().stop().destroy();
            browser = null;
        }
    }

    /**
     * Opens url the way the app does: a bare host activity calls BrowserLauncher, the intent it
     * started is taken from the host's shadow, and the browser is built and set up from that
     * intent. The looper is then idled so the page fragment exists before it is read.
     */
    private InAppBrowserFragment openPage(String url) {
        // The previous browser is closed first, since the browser keeps its pages across
        // activities.
        closeBrowser();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserLauncher.openInAppBrowser(host, url);
        browser = Robolectric.buildActivity(InAppBrowserActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        LabPage.idle();
        return browser.get().getMultiWebView().getCurrentFragment();
    }

    /**
     * The engine's WebView wraps a platform view; getThis gives that view, so Robolectric's
     * WebView shadow and the page settings can be read from it.
     */
    private static android.webkit.WebView web(InAppBrowserFragment page) {
        return (android.webkit.WebView) page.getWebView().getThis();
    }

    @Test
    public void imageOnOffLoadsPagesWithoutImages() {
        LabPage lab = LabPage.turnOn("IMGONOFF");
        InAppBrowserFragment page = openPage("http://www.site.example/photos");
        // With the feature on, network images are blocked for the opened page.
        assertTrue(web(page).getSettings().getBlockNetworkImage());

        // Turned off, the open page loads its images again once it shows again.
        lab.send("TURNOFF", "IMGONOFF");
        // Pausing and resuming makes the browser show the page again, which is when the changed
        // setting is applied.
        browser.pause().resume();
        assertFalse(web(page).getSettings().getBlockNetworkImage());
    }

    @Test
    public void assistantShowsTheBrowserButton() {
        // The old key names no feature: nothing turns on.
        LabPage.turnOn("ASSISTANT");
        // Sending TURNON for an unknown key leaves it off, and the button stays gone on the page
        // opened next.
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("ASSISTANT"));
        openPage("http://www.site.example/");
        assertEquals(View.GONE, browser.get().findViewById(R.id.naveriAddBrowser).getVisibility());

        LabPage.turnOn("NAVERI");
        openPage("http://www.site.example/");
        assertEquals(View.VISIBLE, browser.get().findViewById(R.id.naveriAddBrowser).getVisibility());
        // The feature short codes are joined by underscores; the turned-on feature must add the
        // code as among them.
        assertTrue(Arrays.asList(FeatureLabManager.getInstance().buildFeatureShortCodes().split("_")).contains("as"));
    }

    /**
     * A minimal request for shouldInterceptRequest: only the URL carries data; it is a GET without
     * headers, gesture or redirect, and not for the main frame.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Idles first so a home start posted by the check has run, then takes and removes the
     * browser's next started intent; null means nothing was started.
     */
    private Intent homeStarted() {
        LabPage.idle();
        return shadowOf(browser.get()).getNextStartedActivity();
    }

    @Test
    public void hackCheckTakesTheUserHomeToItsBanner() {
        LabPage.turnOn("HACK");
        InAppBrowserFragment page = openPage("http://www.site.example/");
        // A result whose receiver ignores confirm and cancel, reused for every alert below.
        JsResult result = new JsResult(r -> { });
        shadowOf(web(page)).getWebChromeClient().onJsAlert(web(page), "http://www.site.example/", "hello", result);
        // An ordinary alert text does not trigger the check.
        assertNull(homeStarted());

        // A resource from a host of the lab's pattern.
        shadowOf(web(page)).getWebViewClient().shouldInterceptRequest(web(page), request("http://ad.51yes.com/x.js"));
        // A resource from a host matching the pattern starts MainActivity and finishes the
        // browser.
        Intent home = homeStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(browser.get().isFinishing());

        // An alert of the lab's pattern, in another page.
        page = openPage("http://www.site.example/2");
        shadowOf(web(page)).getWebChromeClient().onJsAlert(web(page), "http://www.site.example/2", "Chrome 보안 업데이트를 진행해 주세요", result);
        // Extras are compared as strings: the alert trigger must hand home the same extras as the
        // resource trigger.
        assertEquals(home.getExtras().toString(), homeStarted().getExtras().toString());

        // Home must be enabled, as a Boolean preference, before MainActivity is built from the
        // home intent.
        AppPreferences.setBoolean(R.string.pref_key_home_enabled, (Boolean) true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Sixty steps of 16 ms advance the main looper by 960 ms of frames, giving the home screen
        // time to show the banner.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        View close = main.findViewById(R.id.hack_close);
        assertTrue(close.isShown());
        // Closing the banner turns the HACK feature off as well as hiding the banner.
        close.performClick();
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("HACK"));
        assertFalse(close.isShown());
    }

    /** A response of a compressing server: what the origin would have sent, and what came. */
    private static com.nhn.webkit.WebResourceResponse response(String origin, String length) {
        // Builds an image/png response with no data; only the headers matter, since they carry the
        // sizes the data saver counts. origin becomes Origin-Content-Length and is left out when
        // null; length becomes Content-Length.
        com.nhn.webkit.WebResourceResponse response = new com.nhn.webkit.WebResourceResponse("image/png", null, null);
        Map<String, String> headers = new HashMap<String, String>();
        if (origin != null) {
            headers.put("Origin-Content-Length", origin);
        }
        headers.put("Content-Length", length);
        headers.put("Content-Type", "image/png");
        response.setResponseHeaders(headers);
        return response;
    }

    @Test
    public void dataSaverMoreMenuShowsTheSavings() {
        LabPage.turnOn("DATASAVE");
        InAppBrowserFragment page = openPage("http://www.site.example/news");
        // The engine hands the responses of the page to the data saver it was given.
        DataSaverManager saver = DataSaverManager.getInstance();
        // Worked example: origin sizes 10240 + 30720 = 40960 bytes and received sizes 4096 + 12288
        // = 16384, so 24576 bytes (24 KB) are saved, and 24576 / 40960 = 60%.
        saver.onReceivedResponseHeaders(page.getWebView(), null, response("10240", "4096"));
        saver.onReceivedResponseHeaders(page.getWebView(), null, response("30720", "12288"));
        // A response without an origin length must add nothing: counting it as 5000 bytes both
        // ways would give about 53%, not the 60% asserted below.
        saver.onReceivedResponseHeaders(page.getWebView(), null, response(null, "5000"));

        // The savings text is inside the more menu, so the menu is opened and the looper idled
        // before the view is read.
        browser.get().findViewById(R.id.menu_more).performClick();
        LabPage.idle();
        TextView saved = (TextView) browser.get().findViewById(R.id.datasaver_saved_text);
        assertEquals("60% (24 KB)", saved.getText().toString());

        // Resetting clears both totals, so the same view reads 0% (0 KB), and a toast confirms the
        // change.
        browser.get().findViewById(R.id.datasaver_reset_button).performClick();
        assertEquals("0% (0 KB)", saved.getText().toString());
        assertEquals(browser.get().getString(R.string.datasaver_list_changed), ShadowToast.getTextOfLatestToast());
    }

    /** The device's media scanner: it files a scanned image under the gallery provider's URI. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowMediaScanner {
        /**
         * Instead of scanning, stores the first path in ImageProvider.path, so that provider's
         * query returns the saved file, and reports the file under the URI the editor intent is
         * expected to carry. Only paths[0] is used.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            CaptureEditorActivityTest.ImageProvider.path = paths[0];
            if (callback != null) {
                callback.onScanCompleted(paths[0], Uri.parse("content://test.capture/images/1"));
            }
        }
    }

    @Test
    @Config(shadows = {ShadowWebIconDatabase.class, ShadowMediaScanner.class})
    public void captureOpensTheEditorOnTheSavedImage() throws Exception {
        // Registers the provider under the authority of the URI the scanner shadow reports, so the
        // editor can resolve that URI to the file.
        Robolectric.setupContentProvider(CaptureEditorActivityTest.ImageProvider.class, "test.capture");
        LabPage.turnOn("CAPTURE");
        openPage("http://www.site.example/news");
        browser.get().findViewById(R.id.menu_more).performClick();
        LabPage.idle();
        browser.get().findViewById(R.id.menu_capture_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the visible screen
        Intent editor = null;
        // Capture and save finish asynchronously, so this polls up to 100 times, 100 ms apart
        // (about 10 seconds), idling the looper each time until an intent naming a component
        // appears.
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(100);
            LabPage.idle();
            editor = shadowOf(browser.get()).getNextStartedActivity();
            if (editor != null && editor.getComponent() == null) {
                editor = null; // the Share item's chooser
            }
        }
        assertEquals(CaptureEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("content://test.capture/images/1", editor.getDataString());
        // The scanned path points to a non-empty file, so the capture was written out before the
        // editor opened.
        assertTrue(new File(CaptureEditorActivityTest.ImageProvider.path).length() > 0);
    }
}
