/*
 * Starts SlideWindowActivity under Robolectric, with a shadow for the web icon database, and
 * checks how it handles keys and intents that arrive while it is on top. Each test idles the main
 * looper after setup so that posted start-up work has run. Intents are delivered by pausing,
 * passing newIntent and resuming, the order a running activity goes through. A plain address is
 * loaded in the slide fragment's view, while a CHILD_WEBVIEW intent starts another window and
 * leaves the request on the application.
 */
package com.nhn.android.search.browser.slidewebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.nhn.android.inappwebview.InAppWindowRequest;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.browser.ShadowWebIconDatabase;
import com.nhn.webkit.WindowRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class SlideWindowActivityTest {

    @Test
    public void menuKeyWithTheToolbarShownLeavesTheWindowOpen() {
        Intent intent = new Intent().putExtra("EXTRA_URL", "http://m.example.com/");
        // Here the start address is passed as the EXTRA_URL extra; the other test passes it as
        // intent data.
        SlideWindowActivity activity = Robolectric.buildActivity(SlideWindowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the toolbar is shown, which clears its key listener
        activity.showToolbar();
        // The menu key is still consumed, and the window stays open.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aUrlOrWindowRequestOpenedOverTheWindowOnTopIsShown() {
        ActivityController<SlideWindowActivity> controller = Robolectric.buildActivity(SlideWindowActivity.class,
                new Intent().setData(Uri.parse("http://m.example.com/")));
        SlideWindowActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // another screen opens the next page; the window on top takes it as a new intent
        controller.pause().newIntent(new Intent().setData(Uri.parse("http://m.example.com/next"))).resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is loaded into the fragment's second view, cast to WebView to reach its shadow.
        assertEquals("http://m.example.com/next", shadowOf((WebView) activity.getSlideFragment().getWebView2()).getLastLoadedUrl());

        // a page's window request goes on to a new window, which takes it from the application
        WindowRequest request = new InAppWindowRequest(false, true, null);
        ((SearchApplication) activity.getApplication()).webWindowRequest = request;
        controller.pause().newIntent(new Intent().putExtra("CHILD_WEBVIEW", true)).resume();
        assertEquals(SlideWindowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The application still holds the same request instance after the hand-off, for the new
        // window to take.
        assertSame(request, ((SearchApplication) activity.getApplication()).webWindowRequest);
    }
}
