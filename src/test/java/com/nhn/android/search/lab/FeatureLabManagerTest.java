/*
 * Exercises the lab feature manager, a singleton, against stored preferences. setUp restores and
 * then turns off six feature codes, so each test starts from a known state. The tests turn
 * features on and off, remove and restore them, and check the values written to AppPreferences,
 * the gesture controller's state, the last-click log and the encoded feature lists.
 */
package com.nhn.android.search.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.gesture.GestureManager;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FeatureLabManagerTest {

    private Context context;
    private FeatureLabManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = FeatureLabManager.getInstance();
        // The manager is a process-wide singleton: start each test from all features off and present.
        for (String code : new String[] {"GESTURE", "NIGHT", "VOLUME", "EFFECT", "FONT", "TOOLBAR"}) {
            // Restoring before turning off brings back any code an earlier test removed, such as
            // EFFECT.
            manager.restoreFeature(context, code);
            manager.turnOffFeature(context, code);
        }
    }

    @Test
    public void turningOnPersistsCallsControllerAndLogs() throws Exception {
        assertTrue(manager.isRegistered("GESTURE"));
        // Gesture is marked stopped beforehand, so the off step below can show that turning it off
        // clears that flag.
        GestureManager.getInstance().setGestureStopped(true);

        manager.setFeatureEnabled(context, "GESTURE", true);
        manager.setFeatureEnabled(context, "VOLUME", true);
        assertTrue(manager.isTurnedOn("GESTURE"));
        // The last-click key holds the most recent turn-on, written as lab.CODE.on.
        assertEquals("lab.VOLUME.on", AppPreferences.getInstance().getString("KeyLastNClicks", ""));
        String stored = AppPreferences.getInstance().getString("keyLabTurnedOnFeature", "");
        // The turned-on set is stored joined with ";" in the map's order, so either order is
        // accepted.
        assertTrue(stored, stored.equals("GESTURE;VOLUME") || stored.equals("VOLUME;GESTURE"));
        // Short codes follow FeatureShortCode order, whatever the map order.
        assertEquals("ge_vo", manager.buildFeatureShortCodes());

        // The gesture controller's off path clears the stopped state.
        manager.setFeatureEnabled(context, "GESTURE", false);
        assertFalse(manager.isTurnedOn("GESTURE"));
        assertFalse(GestureManager.getInstance().isGestureStopped());
        assertEquals("VOLUME", AppPreferences.getInstance().getString("keyLabTurnedOnFeature", ""));

        // A new process reads the stored set back.
        Field instance = FeatureLabManager.class.getDeclaredField("instance");
        // Nulling the static instance makes getInstance build a new manager from the stored
        // preferences; the finally block puts the old one back so later tests keep sharing it.
        instance.setAccessible(true);
        Object old = instance.get(null);
        instance.set(null, null);
        try {
            assertTrue(FeatureLabManager.getInstance().isTurnedOn("VOLUME"));
            assertFalse(FeatureLabManager.getInstance().isTurnedOn("GESTURE"));
        } finally {
            instance.set(null, old);
        }
    }

    @Test
    public void removedFeatureReportsOffAndCannotBeTurnedOn() {
        manager.setFeatureEnabled(context, "EFFECT", true);
        manager.removeFeature(context, "EFFECT");
        assertFalse(manager.isTurnedOn("EFFECT"));
        assertEquals("EFFECT", AppPreferences.getInstance().getString("keyLabRemovedFeature", ""));

        manager.setFeatureEnabled(context, "EFFECT", true);
        // Turning on a removed feature shows the removed-feature toast.
        assertEquals(context.getString(R.string.lab_removed_turnon_toast), ShadowToast.getTextOfLatestToast());

        // Restoring brings the stored flag back.
        manager.restoreFeature(context, "EFFECT");
        assertTrue(manager.isTurnedOn("EFFECT"));
        // The default "x" proves that the removed list is now stored as an empty string, not
        // merely missing.
        assertEquals("", AppPreferences.getInstance().getString("keyLabRemovedFeature", "x"));

        // Unregistered codes change nothing.
        manager.setFeatureEnabled(context, "NO_SUCH", true);
        assertFalse(manager.isTurnedOn("NO_SUCH"));
    }

    @Test
    public void encodedTurnedOnSetEscapesSeparator() {
        manager.setFeatureEnabled(context, "FONT", true);
        manager.setFeatureEnabled(context, "TOOLBAR", true);
        String encoded = manager.getEncodedTurnedOnFeatures();
        // ";" is percent-encoded as %3B, so FONT;TOOLBAR becomes FONT%3BTOOLBAR.
        assertTrue(encoded, encoded.equals("FONT%3BTOOLBAR") || encoded.equals("TOOLBAR%3BFONT"));
    }
}
