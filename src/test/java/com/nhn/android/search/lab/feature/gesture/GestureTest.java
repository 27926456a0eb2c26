/*
 * Robolectric tests for the lab gesture feature. They cover how GestureListener dispatches
 * recognized names, how GestureManager enables overlays from the feature flag and its stop switch,
 * and how the style screen stores a colour. They also check that strokes drawn in the in-app
 * browser run actions. GestureManager and FeatureLabManager are shared singletons, so the tests
 * that depend on the stop switch reset it first.
 */
package com.nhn.android.search.lab.feature.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.ShadowWebIconDatabase;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.LabPage;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.preference.AppPreferences;

import com.nhn.android.testing.ViewTrees;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Test
    public void recognizedNamesMapToHomeActions() {
        final List<String> calls = new ArrayList<String>();
        // Only three callbacks are overridden here, and the rest keep the interface's defaults. As
        // a result, "back" and "unknown" add nothing to the list.
        GestureListener listener = new GestureListener() {
            public void onGestureSearch() { calls.add("search"); }
            public void onTodo() { calls.add("todo"); }
            public boolean onLqb() { calls.add("lqb"); return true; }
        };
        for (String name : new String[] {"search", "todo", "lqb", "back", "unknown"}) {
            listener.onGesture(name);
        }
        // The order and count show that each known name dispatched exactly once, to its own
        // callback.
        assertEquals("[search, todo, lqb]", calls.toString());

        GestureManager manager = GestureManager.getInstance();
        // Lookup is case-sensitive and uses lower-case names: "forward" gives the FOWARD item,
        // while "FORWARD" gives null.
        assertEquals(GestureManager.ITEMS.FOWARD, manager.findItemByName("forward"));
        assertEquals(GestureManager.ITEMS.GESTURE_INPUT_URL, manager.findItemByName("inputurl"));
        assertNull(manager.findItemByName("FORWARD"));
    }

    @Test
    public void overlaysFollowTheFeatureAndTheStopSwitch() {
        Context context = RuntimeEnvironment.getApplication();
        GestureManager manager = GestureManager.getInstance();
        // Clears any stop left by an earlier test, since the manager is a singleton.
        manager.setGestureStopped(false);

        FeatureLabManager.getInstance().setFeatureEnabled(context, "GESTURE", false);
        GestureOverlayView off = new GestureOverlayView(context);
        // attach reads the feature flag at that moment, and with the flag off the overlay is
        // disabled.
        manager.attach(off, new GestureListener() { });
        assertFalse(off.isEnabled());

        FeatureLabManager.getInstance().setFeatureEnabled(context, "GESTURE", true);
        GestureOverlayView on = new GestureOverlayView(context);
        manager.attach(on, new GestureListener() { });
        assertTrue(on.isEnabled());
        // With the feature on, the overlay is enabled and intercepts touch events, so strokes are
        // not passed to the views beneath it.
        assertTrue(on.isEventsInterceptionEnabled());

        // hideGestures stops interception on the attached overlay and sets the stop switch, which
        // the feature's reporter gives as status "s".
        manager.hideGestures();
        assertFalse(on.isEventsInterceptionEnabled());
        assertEquals("s", FeatureLabManager.getInstance().getFeature("GESTURE").getReporter().getStatus(null));
        // Turning the feature off clears the stop switch for the next time.
        FeatureLabManager.getInstance().setFeatureEnabled(context, "GESTURE", false);
        assertFalse(manager.isGestureStopped());
        // Both overlays are detached, so the shared manager ends the test with neither attached.
        manager.detach(off);
        manager.detach(on);
    }

    @Test
    public void styleScreenSavesTheChosenColour() {
        Activity activity = Robolectric.buildActivity(GestureStyleSettingActivity.class).setup().get();
        activity.findViewById(2131624750).performClick(); // red
        activity.findViewById(2131624172).performClick(); // ok
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GestureStyle style = GestureManager.getInstance().loadStyle();
        assertEquals(2131493009, style.getColorResId());
        // loadStyle reads back the colour just chosen, and the stored string holds six
        // ';'-separated fields.
        assertEquals(6, AppPreferences.getInstance().getString("KeyLabGestureStyle", "").split(";").length);

        // A broken stored style falls back to the default one.
        AppPreferences.getInstance().put("KeyLabGestureStyle", "1;2;x");
        // A stored value with three fields, one of them not a number, is not used, and loadStyle
        // returns the default style, whose stroke width is 12.
        style = GestureManager.getInstance().loadStyle();
        assertEquals(2131493007, style.getColorResId());
        assertEquals(12.0f, style.getStrokeWidth(), 0f);
    }

    /** A finger drawing through the corners, a little off a straight line, then lifting. */
    private static void draw(GestureOverlayView overlay, float... corners) {
        // Every event shares the down time t, and each move advances t by 16 ms.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corners[0], corners[1], 0));
        for (int c = 2; c < corners.length; c += 2) {
            for (int s = 1; s <= 20; s++) {
                // Each segment between corners is split into 20 steps, and s % 3 and s % 2 jitter
                // x and y by up to 2 and 1 pixels. For example, from (40,200) to (300,210), step
                // 10 lies at x = 40 + 130 + 1 = 171 and y = 200 + 5 + 0 = 205.
                float x = corners[c - 2] + (corners[c] - corners[c - 2]) * s / 20 + (s % 3);
                float y = corners[c - 1] + (corners[c + 1] - corners[c - 1]) * s / 20 + (s % 2);
                overlay.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP,
                corners[corners.length - 2], corners[corners.length - 1], 0));
        // Idling two seconds of looper time lets the delayed work posted after the stroke run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    @Config(shadows = ShadowWebIconDatabase.class)
    public void strokesOnTheBrowserRunTheirActions() {
        GestureManager.getInstance().setGestureStopped(false);
        // Turns the feature on, so the browser attaches a gesture overlay to its page.
        LabPage.turnOn("GESTURE");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openInAppBrowser only starts an intent from the host, and the browser activity is then
        // built from that captured intent.
        BrowserLauncher.openInAppBrowser(host, "http://www.site.example/");
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the overlay in the current web fragment's view tree.
        GestureOverlayView overlay = ViewTrees.first(browser.getMultiWebView().getCurrentFragment().getView(), GestureOverlayView.class);

        // A straight swipe is not a gesture: the page scrolls as usual.
        draw(overlay, 40, 200, 300, 210);
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertFalse(browser.isFinishing());

        // "M" goes home, "<" goes back (here: closes the browser, which has no history).
        draw(overlay, 50, 330, 45, 80, 160, 230, 280, 90, 285, 340);
        Intent home = shadowOf(browser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries extra_home_first_panel set to true.
        assertTrue(home.getBooleanExtra("extra_home_first_panel", false));
        // These three corners trace the "<" shape: from the upper right to the left point, then
        // down to the lower right.
        draw(overlay, 260, 60, 70, 170, 250, 290);
        assertTrue(browser.isFinishing());
    }
}
