/*
 * Drives the mini browser activity under Robolectric and reads its web view through the shadow to
 * see how the web view fragment routes URLs and answers page file inputs. The first two tests read
 * the started intents to see which URLs load in the view and which go to another app, with and
 * without the URI plug-in named in the launch intent. The other tests open the browser on an http
 * page and pass a file input to the chrome client through choose. They then check that the page's
 * callback gets exactly one answer, and that it is null when a permission is denied or a picker is
 * cancelled.
 */
package com.nhn.android.inappwebview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.inappwebview.plugins.DefaultUriPlugIn;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.minibrowser.MiniWebViewFragment;
import com.nhn.android.testing.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The in-app web view as the mini browser hosts it: pages load in the view, other schemes go to the URI plug-in. */
@RunWith(RobolectricTestRunner.class)
public class InAppWebViewFragmentTest {

    @Test
    public void webUrlsLoadAndOtherSchemesLaunchThroughThePlugin() {
        // The launch intent carries the start page as its data and the URI plug-in as an array of
        // class names in the plug-in extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniWebBrowser.class)
                .setData(Uri.parse("http://m.example.com/notice"))
                .putExtra(MiniWebViewFragment.EXTRA_URL_PLUGINS, new String[] {DefaultUriPlugIn.class.getName()});
        MiniWebBrowser activity = Robolectric.buildActivity(MiniWebBrowser.class, intent).setup().get();
        // setup() brings the activity up to resumed, and idling the main looper then runs work
        // posted during setup, so the fragment and its first load are in place before any shadow
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The first fragment of the support fragment manager is taken as the web view fragment;
        // every helper here reaches the web view the same way.
        MiniWebViewFragment fragment = (MiniWebViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
        WebView webView = (WebView) fragment.getWebView();
        assertEquals("http://m.example.com/notice", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the web view loads the http URL itself, so no activity is started, as the
        // null check below confirms.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://m.example.com/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // true means the client handled the URL: with the plug-in, a tel URL becomes an
        // ACTION_VIEW intent on that same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0101234"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:0101234", call.getDataString());

        // For sms the query is split off: the intent data keeps only the scheme and number, the
        // percent-decoded body "hi there" goes into the sms_body extra, and the action is
        // ACTION_SENDTO.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:0101234?body=hi%20there"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:0101234", sms.getDataString());
        assertEquals("hi there", sms.getStringExtra("sms_body"));
    }

    @Test
    public void nonWebUrlsAndLinksGoToTheLauncherWithoutAPlugin() {
        // No plug-in extra, and the start URL has a market scheme rather than http.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniWebBrowser.class)
                .setData(Uri.parse("market://details?id=a.b"));
        MiniWebBrowser activity = Robolectric.buildActivity(MiniWebBrowser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Instead of loading the start URL, the browser hands it to another app as ACTION_VIEW
        // with the URL as data, and the web view's last loaded URL stays null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=a.b", started.getDataString());
        MiniWebViewFragment fragment = (MiniWebViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertNull(shadowOf((WebView) fragment.getWebView()).getLastLoadedUrl());

        // without a URI plug-in, a page's link to another app still goes to that app
        WebViewClient client = shadowOf((WebView) fragment.getWebView()).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading((WebView) fragment.getWebView(), "mailto:me@example.com"));
        assertEquals("mailto:me@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        // An https link still loads inside the view, as http did in the first test.
        assertFalse(client.shouldOverrideUrlLoading((WebView) fragment.getWebView(), "https://m.example.com/"));
    }

    @Test
    public void aCancelledFallbackChooserStillAnswersThePage() {
        // no sound recorder app: the recorder start fails and the file chooser opens instead
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With checkActivities(true), startActivity fails for intents that nothing resolves, which
        // is how the recorder intent fails here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the chooser is registered, with ACTION_CHOOSER and the default category, so the
        // fallback chooser resolves while the recorder intent has no match.
        ComponentName chooserApp = new ComponentName("android", "android.ChooserActivity");
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooserApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooserApp, chooserFilter);
        MiniWebBrowser activity = openBrowser();
        // This is audio capture with the mic permission already granted, so the recorder is tried
        // first.
        List<Uri[]> answers = recordAudio(activity);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Cancelling the chooser with no data intent must still call the page back, and exactly
        // once, with null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void aDeniedMicPermissionStillAnswersThePage() {
        // RECORD_AUDIO is not granted here, so the audio input asks for it; the test answers the
        // last permission request with a denial.
        MiniWebBrowser activity = openBrowser();
        List<Uri[]> answers = recordAudio(activity);

        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void aCancelledPickAfterAPhotoDoesNotSendThatPhotoAgain() throws Exception {
        // The camera permission is granted so that the image input puts a camera intent among the
        // chooser's initial intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MediaStoreStandIn.install();
        MiniWebBrowser activity = openBrowser();
        List<Uri[]> answers = choose(activity, "image/*", false);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The first initial intent is the camera intent, and its EXTRA_OUTPUT is the URI the photo
        // is to be written to.
        Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Creating the empty file at that path is what the camera leaves; after RESULT_OK with no
        // data intent, the page gets that output URI.
        new File(photo.getPath()).createNewFile(); // the camera takes the photo
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(photo, answers.get(0)[0]);

        // the next input takes a video, and the user cancels its picker
        answers = choose(activity, "video/*", false);
        // The video chooser is cancelled, so the page must get null and not the photo URI from the
        // first input.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /**
     * Opens the browser on an http page with no plug-in and idles the looper so setup work has run
     * before the browser is returned.
     */
    private static MiniWebBrowser openBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniWebBrowser.class)
                .setData(Uri.parse("http://m.example.com/notice"));
        MiniWebBrowser activity = Robolectric.buildActivity(MiniWebBrowser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A page's file input with accept="audio/*" capture; returns the answers the page gets. */
    private static List<Uri[]> recordAudio(MiniWebBrowser activity) {
        return choose(activity, "audio/*", true);
    }

    private static List<Uri[]> choose(MiniWebBrowser activity, final String type, final boolean capture) {
        // The web view is taken from the first fragment, as in the first test.
        WebView webView = (WebView) ((MiniWebViewFragment) activity.getSupportFragmentManager().getFragments().get(0)).getWebView();
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        // One accept type in MODE_OPEN, with capture as given; createIntent returns null, so any
        // intent started later is one the browser built itself.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {type}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // onShowFileChooser must return true, meaning the browser took the callback; answers gets
        // every value passed to it, so its size is the number of answers.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { answers.add(value); }
        }, params));
        // The list is returned while still open: answers arrive later, after an activity result or
        // a permission reply, and the caller checks them then.
        return answers;
    }
}
