/*
 * Drives the recommendation screen under Robolectric after seeding server menu data through the
 * menu manager, then checks which sections the panel offers and what the stored visible menu
 * becomes after apply or close. Each test feeds updateMainData a map of semicolon-separated
 * section codes, opens the activity and advances the main looper so delayed animations and the
 * apply step run. Results are read back through storedVisibleCodes, so the assertions compare the
 * persisted order and not just the views. The profile test also writes a picture and a preference
 * entry and resets the profile connector before use.
 */
package com.nhn.android.search.ui.edit.tab.recommend;

import static com.nhn.android.search.ui.edit.MenuFixture.storedVisibleCodes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.main.slidemenu.ProfileInfoConnector;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.edit.MenuFixture;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    /**
     * Resets the menu before every test, because the manager is reached through getInstance and
     * each test rewrites its data; without the reset, sections hidden by one test would be missing
     * from the next test's starting list.
     */
    @Before
    public void freshMenu() throws Exception {
        MenuFixture.freshMenu();
    }

    /**
     * Runs the full setup lifecycle, then lets three seconds of main-looper time pass so work
     * posted with a delay during startup has run before the caller inspects the panel or the
     * started intents.
     */
    private static RecommendActivity open() {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** A section the server lists as unused is offered for removal; apply hides it and stores the menu. */
    @Test(timeout = 60000)
    public void applyRemovesUnusedSection() {
        MenuPanelManager manager = MenuPanelManager.getInstance();
        List<String> before = storedVisibleCodes();
        // At least three sections are needed because indexes 1 and 2 are used and one section must
        // remain after the removal.
        assertTrue(before.size() >= 3);
        // With stored codes [A, B, C], B is marked unused and C used, so the panel should offer
        // only B for removal and put C first in its recommended order.
        String unused = before.get(1);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("unusedMenuList", unused);
        data.put("usedMenuList", before.get(2));
        manager.updateMainData(data);

        RecommendActivity activity = open();
        assertEquals(View.VISIBLE, activity.recommendView.getVisibility());
        // Exactly one removal candidate is expected, the section named in the unused list.
        assertEquals(1, activity.recommendView.getToRemoveDataList().size());
        assertEquals(unused, activity.recommendView.getToRemoveDataList().get(0).id());
        // The used section leads the recommended order.
        assertEquals(before.get(2), activity.recommendView.getRecommendDataList().get(0).id());

        activity.findViewById(R.id.recommendPanelApply).performClick();
        // Loading view fades in, waits a second, then applies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // With a starting list of [A, B, C] the stored list after apply has two entries, lacks B
        // and starts with C, so it is [C, A].
        assertTrue(activity.isFinishing());
        List<String> after = storedVisibleCodes();
        assertFalse(after.contains(unused));
        assertEquals(before.size() - 1, after.size());
        assertEquals(before.get(2), after.get(0));
        // The panel object for the removed section is also marked invisible, not only dropped from
        // the stored codes.
        assertFalse(manager.findPanel(unused).isVisible());
    }

    /**
     * When only NEWS would stay and enough sections are shown, the panel is in news mode and apply
     * switches the home to the server's default menu instead.
     */
    @Test(timeout = 60000)
    public void newsModeAppliesDefaultMenu() {
        MenuPanelManager manager = MenuPanelManager.getInstance();
        // The fresh fixture stores exactly NEWS, ENT and SPORTS, so marking ENT and SPORTS unused
        // leaves only NEWS, the case that puts the panel in news mode.
        assertEquals(Arrays.asList("NEWS", "ENT", "SPORTS"), storedVisibleCodes());
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("unusedMenuList", "ENT;SPORTS");
        // The stored result after apply follows this list's order, SHOPPING before NEWS, and
        // replaces the old menu rather than merging with it.
        data.put("defaultMenuList", "SHOPPING;NEWS");
        manager.updateMainData(data);

        RecommendActivity activity = open();
        assertTrue(activity.recommendView.isNewsMode());
        activity.findViewById(R.id.recommendPanelApply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("SHOPPING", "NEWS"), storedVisibleCodes());
    }

    /** Without anything to recommend the screen hands over to section management; close just leaves. */
    @Test(timeout = 60000)
    public void withoutRecommendationOpensSectionManage() {
        HashMap<String, String> data = new HashMap<String, String>();
        // An empty unused list leaves nothing to recommend; because open() has already idled the
        // looper, the activity is finishing and the section-management start is queued by the time
        // it returns.
        data.put("unusedMenuList", "");
        MenuPanelManager.getInstance().updateMainData(data);
        RecommendActivity activity = open();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionManageActivity.class.getName(), next.getComponent().getClassName());
        // The handover carries a boolean extra marking it as started from main.
        assertTrue(next.getBooleanExtra("extra_from_main", false));
    }

    /**
     * Closing after a recommendation is shown leaves the stored codes as they were and starts no
     * other screen.
     */
    @Test(timeout = 60000)
    public void closeKeepsMenu() {
        MenuPanelManager manager = MenuPanelManager.getInstance();
        List<String> before = storedVisibleCodes();
        HashMap<String, String> data = new HashMap<String, String>();
        // Marking the first stored section unused gives the panel a recommendation to decline, so
        // the close button is reached instead of the handover to section management.
        data.put("unusedMenuList", before.get(0));
        manager.updateMainData(data);

        RecommendActivity activity = open();
        activity.findViewById(R.id.recommendPanelClose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(before, storedVisibleCodes());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** A profile load shows the stored picture on the panel; once the screen is closed, later loads no longer reach it. */
    @Test(timeout = 60000)
    public void closedPanelNoLongerTakesProfileLoads() throws Exception {
        // Writes an 8x8 PNG into the application cache and a profile JSON into preferences, so the
        // later load has a stored picture to put on the panel.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache_profileImg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        AppPreferences.getInstance().putString("KeyProfileInfo", "{\"nickName\":\"Kim\",\"imageUrl\":\"https://profile.example/p.png\"}");
        // The connector of an earlier test in this process still holds that test's application and cache.
        ProfileInfoConnector.release();
        ProfileInfoConnector profile = ProfileInfoConnector.getInstance(RuntimeEnvironment.getApplication());
        // The controller is kept, unlike in open(), so the same activity can later be paused,
        // stopped and destroyed.
        ActivityController<RecommendActivity> controller = Robolectric.buildActivity(RecommendActivity.class).setup();
        RecommendPanel panel = controller.get().recommendView;
        // No looper idling follows, so the picture must already be on the panel when load returns.
        profile.load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_MAIN);
        Drawable shown = panel.profileImage.getDrawable();
        assertNotNull(shown);

        // After destroy a second load must leave the drawable alone; assertSame checks for the
        // very same object, so even an equal new picture would fail the test.
        controller.pause().stop().destroy();
        profile.load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_MAIN);
        assertSame(shown, panel.profileImage.getDrawable());
    }
}
