package com.nhn.android.search.lab.feature.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;

import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Test
    public void recognizedNamesMapToHomeActions() {
        final List<String> calls = new ArrayList<String>();
        GestureListener listener = new GestureListener() {
            public void onGestureSearch() { calls.add("search"); }
            public void onTodo() { calls.add("todo"); }
            public boolean onLqb() { calls.add("lqb"); return true; }
        };
        for (String name : new String[] {"search", "todo", "lqb", "back", "unknown"}) {
            listener.onGesture(name);
        }
        assertEquals("[search, todo, lqb]", calls.toString());

        GestureManager manager = GestureManager.getInstance();
        assertEquals(GestureManager.ITEMS.FOWARD, manager.findItemByName("forward"));
        assertEquals(GestureManager.ITEMS.GESTURE_INPUT_URL, manager.findItemByName("inputurl"));
        assertNull(manager.findItemByName("FORWARD"));
    }

    @Test
    public void overlaysFollowTheFeatureAndTheStopSwitch() {
        Context context = RuntimeEnvironment.getApplication();
        GestureManager manager = GestureManager.getInstance();
        manager.setGestureStopped(false);

        FeatureLabManager.getInstance().setFeatureEnabled(context, "GESTURE", false);
        GestureOverlayView off = new GestureOverlayView(context);
        manager.attach(off, new GestureListener() { });
        assertFalse(off.isEnabled());

        FeatureLabManager.getInstance().setFeatureEnabled(context, "GESTURE", true);
        GestureOverlayView on = new GestureOverlayView(context);
        manager.attach(on, new GestureListener() { });
        assertTrue(on.isEnabled());
        assertTrue(on.isEventsInterceptionEnabled());

        manager.hideGestures();
        assertFalse(on.isEventsInterceptionEnabled());
        assertEquals("s", FeatureLabManager.getInstance().getFeature("GESTURE").getReporter().getStatus(null));
        // Turning the feature off clears the stop switch for the next time.
        FeatureLabManager.getInstance().setFeatureEnabled(context, "GESTURE", false);
        assertFalse(manager.isGestureStopped());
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
        GestureTouchInfo style = GestureManager.getInstance().loadStyle();
        assertEquals(2131493009, style.getDownX());
        assertEquals(6, AppPreferences.getInstance().getString("KeyLabGestureStyle", "").split(";").length);

        // A broken stored style falls back to the default one.
        AppPreferences.getInstance().put("KeyLabGestureStyle", "1;2;x");
        style = GestureManager.getInstance().loadStyle();
        assertEquals(2131493007, style.getDownX());
        assertEquals(12.0f, style.getThreshold(), 0f);
    }
}
