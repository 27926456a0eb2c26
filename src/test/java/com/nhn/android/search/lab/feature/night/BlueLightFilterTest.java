/*
 * Covers the night feature's blue-light filter: turning it on and off from the lab page, the
 * overlay-permission check, the setting screen, and the parsing of stored auto-use strings. setUp
 * resets BlueLightFilterManager and the lab's NIGHT state before each test. Every test therefore
 * starts with no filter view, the filter disabled in preferences, and the feature off. Overlay
 * permission is switched through Robolectric's ShadowSettings flag.
 */
package com.nhn.android.search.lab.feature.night;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.LabPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlueLightFilterTest {

    private Context context;
    private BlueLightFilterManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = BlueLightFilterManager.getInstance();
        // Drops any filter view an earlier test attached, so getFilterView starts out null.
        manager.removeFilter();
        manager.getPrefs().setEnabled(false);
        FeatureLabManager.getInstance().turnOffFeature(context, "NIGHT");
    }

    @Test
    public void labPageTurnsTheFilterOnAndOff() {
        ShadowSettings.setCanDrawOverlays(true);
        // With auto use set to Always, turning the feature on is expected to show the filter at
        // once.
        manager.getPrefs().setAutoUse(BlueLightFilterAutoUse.Always);
        LabPage lab = LabPage.turnOn("NIGHT");
        assertTrue(FeatureLabManager.getInstance().isTurnedOn("NIGHT"));
        assertTrue(manager.isFilterOn());
        assertNotNull(manager.getFilterView());

        // Turning off from the page both marks the feature off and removes the filter view.
        lab.send("TURNOFF", "NIGHT");
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("NIGHT"));
        assertFalse(manager.isFilterOn());
        assertNull(manager.getFilterView());
    }

    @Test
    public void missingOverlayPermissionLeavesNightOff() {
        // Without overlay permission the feature never turns on; instead, a toast shows the
        // permission message.
        ShadowSettings.setCanDrawOverlays(false);
        manager.getPrefs().setAutoUse(BlueLightFilterAutoUse.Always);
        LabPage.turnOn("NIGHT");
        assertNull(manager.getFilterView());
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("NIGHT"));
        assertEquals(context.getString(R.string.lab_night_mode_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingScreenStoresTheAutoUseMode() {
        // Starting from Time makes the later click on Always an observable change.
        manager.getPrefs().setAutoUse(BlueLightFilterAutoUse.Time);
        BlueLightFilterSettingActivity activity = Robolectric.buildActivity(BlueLightFilterSettingActivity.class).setup().get();

        activity.findViewById(R.id.bl_filter_auto_use_always).performClick();
        // The choice is stored as soon as it is clicked, before the screen closes.
        assertEquals(BlueLightFilterAutoUse.Always, BlueLightFilterAutoUse.loadBlueLightFilterAutoUse());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void storedAutoUseStringsParse() {
        // The "time:" form carries start S and end E as hour:minute, so "7:5" reads as 7 hours and
        // 5 minutes and getEndMin returns 5.
        BlueLightFilterAutoUse time = BlueLightFilterAutoUse.getBlueLightFilterAutoUse("time:S=21:30|E=7:5");
        assertEquals(BlueLightFilterAutoUse.Time, time);
        assertEquals(21, time.getStartHour());
        assertEquals(5, time.getEndMin());
        // 21:30 prints in 12-hour form with an afternoon marker, as 9:30.
        assertEquals("오후 9:30", time.getStartTimeString());

        BlueLightFilterAutoUse manual = BlueLightFilterAutoUse.getBlueLightFilterAutoUse("manual:true");
        assertTrue(manual.isManuallyOn());
        // Unknown or empty values fall back to the default mode.
        assertEquals(BlueLightFilterAutoUse.DEFAULT_AUTOUSE, BlueLightFilterAutoUse.getBlueLightFilterAutoUse("bogus"));
        assertEquals(BlueLightFilterAutoUse.DEFAULT_AUTOUSE, BlueLightFilterAutoUse.getBlueLightFilterAutoUse(null));
    }
}
