package com.nhn.android.search.ui.edit.tab.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    /** The menu manager is a process-wide singleton: start each test from the bundled default menu. */
    @Before
    public void freshMenu() throws Exception {
        java.lang.reflect.Field instance = MenuPanelManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The stored menu outlives a test here: show the bundled default sections again.
        MenuPanelManager manager = MenuPanelManager.getInstance();
        RecommendManager.applyPanelOrder(java.util.Arrays.asList(manager.findPanel("NEWS"),
                manager.findPanel("ENT"), manager.findPanel("SPORTS")), null);
        manager.resetVisiblePanels();
    }

    private static List<String> storedVisibleCodes() {
        List<String> codes = new ArrayList<String>();
        for (PanelData panel : MenuDao.getAllMenus()) {
            if (panel.visible) {
                codes.add(panel.id());
            }
        }
        return codes;
    }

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
        assertTrue(before.size() >= 3);
        String unused = before.get(1);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("unusedMenuList", unused);
        data.put("usedMenuList", before.get(2));
        manager.updateMainData(data);

        RecommendActivity activity = open();
        assertEquals(View.VISIBLE, activity.recommendView.getVisibility());
        assertEquals(1, activity.recommendView.getToRemoveDataList().size());
        assertEquals(unused, activity.recommendView.getToRemoveDataList().get(0).id());
        // The used section leads the recommended order.
        assertEquals(before.get(2), activity.recommendView.getRecommendDataList().get(0).id());

        activity.findViewById(R.id.recommendPanelApply).performClick();
        // Loading view fades in, waits a second, then applies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(activity.isFinishing());
        List<String> after = storedVisibleCodes();
        assertFalse(after.contains(unused));
        assertEquals(before.size() - 1, after.size());
        assertEquals(before.get(2), after.get(0));
        assertFalse(manager.findPanel(unused).isVisible());
    }

    /**
     * When only NEWS would stay and enough sections are shown, the panel is in news mode and apply
     * switches the home to the server's default menu instead.
     */
    @Test(timeout = 60000)
    public void newsModeAppliesDefaultMenu() {
        MenuPanelManager manager = MenuPanelManager.getInstance();
        assertEquals(Arrays.asList("NEWS", "ENT", "SPORTS"), storedVisibleCodes());
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("unusedMenuList", "ENT;SPORTS");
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
        data.put("unusedMenuList", "");
        MenuPanelManager.getInstance().updateMainData(data);
        RecommendActivity activity = open();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionManageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_from_main", false));
    }

    @Test(timeout = 60000)
    public void closeKeepsMenu() {
        MenuPanelManager manager = MenuPanelManager.getInstance();
        List<String> before = storedVisibleCodes();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("unusedMenuList", before.get(0));
        manager.updateMainData(data);

        RecommendActivity activity = open();
        activity.findViewById(R.id.recommendPanelClose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(before, storedVisibleCodes());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
