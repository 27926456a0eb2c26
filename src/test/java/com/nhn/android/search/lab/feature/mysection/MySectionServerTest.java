package com.nhn.android.search.lab.feature.mysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.DragEvent;
import android.widget.EditText;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.LabPage;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.edit.manage.SectionFlexboxLayout;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;
import com.nhn.android.search.ui.edit.manage.SectionManageMyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lab's my-section against the server stand-in: the sites the server allows (fetched when the
 * home starts) can be added as panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class MySectionServerTest {

    /** Adds a my-section panel from the lab's setting screen; true when it was taken. */
    static boolean addMySection(String name, String url) {
        Activity activity = Robolectric.buildActivity(MySectionSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText(name);
        ((EditText) activity.findViewById(R.id.url_edit)).setText(url);
        activity.findViewById(R.id.ok_button).performClick();
        return activity.isFinishing();
    }

    /** Opens the home and waits until it has stored the server's menus of that version. */
    static void openHome(final long version) throws Exception {
        ShadowChoreographer.setPaused(true);
        AppPreferences.setBoolean(R.string.pref_key_home_enabled, (Boolean) true);
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        StubServerApplication.idleUntil(() -> {
            for (PanelData menu : MenuDao.getAllMenus()) {
                if (menu.timestamp == version) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Two my sections added on the home's first menus stay among its panels through two later menu versions. */
    @Test
    public void mySectionsStayOnHomeThroughMenuUpdates() throws Exception {
        StubServerApplication.server.setPanelFilter(new String[0], new String[] { ".cook.example", ".video.example" });
        StubServerApplication.server.setMenus(100, "NEWS", "SPORTS", "SHOP", "ENT");
        openHome(100);
        assertTrue(addMySection("Cook", "m.cook.example/dinner"));
        assertTrue(addMySection("Films", "m.video.example/trailers"));

        // two menu versions later, with a menu dropped
        StubServerApplication.server.setMenus(200, "NEWS", "SPORTS", "SHOP", "ENT");
        openHome(200);
        StubServerApplication.server.setMenus(300, "SPORTS", "NEWS", "ENT");
        openHome(300);
        List<String> titles = new ArrayList<String>();
        for (PanelData panel : MenuDao.getAllMenus()) {
            titles.add(panel.title);
        }
        assertTrue(titles.toString(), titles.contains("Cook") && titles.contains("Films"));
        assertFalse(titles.toString(), titles.contains("SHOP"));
    }

    /** The home's menus in their stored order, a hidden one marked "-". */
    static List<String> storedMenus() {
        List<String> menus = new ArrayList<String>();
        for (PanelData panel : MenuDao.getAllMenus()) {
            menus.add(panel.title + (panel.visible ? "" : "-"));
        }
        return menus;
    }

    /**
     * With two my sections, the last section moved to the front and another hidden, MYSECTION turned
     * off and on from the lab page keeps the home's menus as they were and shows the server's sites.
     */
    @Test
    public void mySectionsStayWhenTheLabTurnsThemOffAndOn() throws Exception {
        StubServerApplication.server.setPanelFilter(new String[0], new String[] { ".cook.example", ".video.example" });
        StubServerApplication.server.setMenus(400, "NEWS", "SPORTS", "SHOP", "ENT");
        StubServerApplication.server.setLab(5);
        StubServerApplication.server.addLabConfiguration("MYSECTION", "mySecUrlList", "Bakery|bake|m.cook.example/bread");
        openHome(400);
        assertTrue(addMySection("Soups", "m.cook.example/soups"));
        assertTrue(addMySection("Shorts", "m.video.example/shorts"));
        SectionManageActivity manage = Robolectric.buildActivity(SectionManageActivity.class).setup().get();
        SectionFlexboxLayout sections = (SectionFlexboxLayout) manage.findViewById(R.id.flex_box);
        StubServerApplication.idleUntil(sections::isAttachedToWindow);
        SectionManageMyItem last = sections.getItemAt(sections.getChildCount() - 1);
        last.performLongClick();
        for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP }) {
            sections.getItemAt(0).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(last).build());
        }
        sections.getItemAt(1).performClick();
        manage.findViewById(R.id.section_manage_apply_bar).performClick();
        LabPage.idle();
        List<String> menus = storedMenus();

        LabPage lab = new LabPage("MYSECTION");
        lab.send("TURNOFF", "MYSECTION");
        lab.send("TURNON", "MYSECTION");
        StubServerApplication.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(menus, storedMenus());
        lab.send("SETTING", "MYSECTION");
        MySectionSettingActivity setting = Robolectric.buildActivity(MySectionSettingActivity.class, lab.started()).setup().get();
        assertEquals("Bakery", ((MySectionItem) setting.gridAdapter.getItem(0)).title);
    }

    @Test
    public void mySectionTakesTheSitesTheServerAllows() throws Exception {
        StubServerApplication.server.setPanelFilter(new String[] { ".ads.example" }, new String[] { ".cook.example", ".video.example" });
        ShadowChoreographer.setPaused(true);
        AppPreferences.setBoolean(R.string.pref_key_home_enabled, (Boolean) true);
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        StubServerApplication.idleUntil(() -> MyPanelFilter.getInstance().isInBlackList("m.ads.example/offer"));

        assertTrue(addMySection("Recipes", "m.cook.example/recipes"));
        assertTrue(addMySection("Clips", "m.video.example/clip"));
        // a site the server does not allow (the mistake): refused
        assertFalse(addMySection("Ads", "m.ads.example/offer"));
    }
}
