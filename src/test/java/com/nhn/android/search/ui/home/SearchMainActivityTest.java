/*
 * Verifies the legacy entry activity and the controls of the home screen. The entry test only
 * checks the forwarding intent; the controls test replays that intent into a real MainActivity,
 * taps each control and reads the class of the next started activity, advancing the main looper in
 * 100 ms steps between actions. The drawer is opened by stepping its scroll by hand, since nothing
 * is drawn in these tests.
 */
package com.nhn.android.search.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;
import com.nhn.android.search.ui.edit.tab.recommend.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The old launcher entry hands over to the home screen as a launcher start. */
@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {

    @Test
    public void forwardsToMainAsLauncherStart() {
        SearchMainActivity entry = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        Intent main = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra_launcher", false));
        assertTrue(entry.isFinishing());
    }

    /** The home's search box, menu button, section edit and recommendation entries open their screens. */
    @Test
    public void homeControlsOpenTheirScreens() {
        // Pausing the choreographer keeps frame callbacks from running on their own, so animation
        // steps happen only when the test idles the looper or calls computeScroll.
        ShadowChoreographer.setPaused(true);
        AppPreferences.setBoolean(R.string.pref_key_home_enabled, (Boolean) true);
        // The home is built from the exact intent the entry produced, so it receives the launcher
        // extra just as in a real launch.
        Intent start = shadowOf(Robolectric.buildActivity(SearchMainActivity.class).setup().get()).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();

        // Each tap takes the next started intent off Robolectric's queue, so an intent from one
        // control cannot be read back as the result of a later one.
        assertEquals(SearchWindowSuggestListActivity.class.getName(), tap(home, R.id.home_search_box));
        assertEquals(SectionManageActivity.class.getName(), tap(home, R.id.home_section_edit_btn));
        assertEquals(RecommendActivity.class.getName(), tap(home, R.id.home_recommend_btn));
        // The menu button starts no activity, so its return value is ignored and the drawer state
        // is checked instead.
        tap(home, R.id.home_menu_btn);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Sixty rounds of 100 ms idling plus a manual computeScroll give the drawer six seconds of
        // simulated time to finish sliding.
        for (int i = 0; i < 60; i++) {
            idle();
            drawer.computeScroll(); // Robolectric does not draw: the drawer slides as frames would move it
        }
        assertTrue(home.isDrawerOpen());
    }

    /**
     * Clicks the view, idles 100 ms and returns the class name of the next started activity, or
     * null when the click started none.
     */
    private static String tap(MainActivity home, int id) {
        home.findViewById(id).performClick();
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
