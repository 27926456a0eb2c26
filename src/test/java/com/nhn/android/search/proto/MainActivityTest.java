/*
 * Drives MainActivity under Robolectric with the choreographer paused, so time moves only through
 * idle, which steps the main looper in 16 ms frames, and settle, which also calls the drawer's
 * computeScroll after each frame. setUp switches the home on, builds and sets up the activity, and
 * idles two seconds before every test. Panel links are built by MainNavigator.goToPanel, taken
 * from the application's started-activity record and delivered again through controller.newIntent.
 * currentPanel maps the pager position back to a panel id through MenuPanelManager. The other
 * tests read broadcasts, started activities, toasts, files and preferences recorded while the
 * activity runs.
 */
package com.nhn.android.search.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;
import com.nhn.android.search.ui.pages.SearchHomePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after the tutorial: panel links, the first-run shortcut offer and the left drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context used to build intents and to read the broadcasts and started activities
     * its shadow records.
     */
    private Application app;
    /**
     * Kept so tests can deliver new intents and drive the lifecycle (pause, stop, destroy) of the
     * activity built in setUp.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // With the choreographer paused, frame callbacks wait for the looper clock, which idle and
        // settle advance in 16 ms steps.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Stored before the activity is built so that creation already sees the home switched on.
        AppPreferences.setBoolean(R.string.pref_key_home_enabled, (Boolean) true);
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        // Two seconds is 120 frames; this lets posted work run, such as the first-run shortcut
        // dialog that firstRunShortcutDialogInstallsShortcut reads without opening it.
        idle(2);
    }

    /** A menu link (MainNavigator.goToPanel) shows its panel; a hidden one asks first, or is switched on. */
    @Test
    public void panelLinkShowsThatPanel() {
        // SPORTS opened with panelOn false must become the current panel at once, unlike SHOPPING
        // below.
        open(goToPanel("SPORTS", false));
        assertEquals("SPORTS", currentPanel());

        // SHOPPING with panelOn false is not switched to; the activity shows a confirmation dialog
        // instead.
        open(goToPanel("SHOPPING", false));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Confirming starts the section manager screen rather than switching the panel on, so
        // SHOPPING stays invisible afterwards.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(SectionManageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MenuPanelManager.getInstance().findPanel("SHOPPING").isVisible());

        // With panelOn true the same link makes SHOPPING visible and moves the pager to it.
        open(goToPanel("SHOPPING", true));
        assertTrue(MenuPanelManager.getInstance().findPanel("SHOPPING").isVisible());
        assertEquals("SHOPPING", currentPanel());
    }

    /** The first start offers the home-screen shortcuts; OK asks the launcher to install the checked ones. */
    @Test
    public void firstRunShortcutDialogInstallsShortcut() {
        // This dialog comes from the first start in setUp, so the test depends on setUp's
        // two-second idle.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Item 0 must carry this label and be checked from the start, so OK installs it without
        // any tap on the list.
        assertEquals("검색", list.getAdapter().getItem(0));
        assertTrue(list.isItemChecked(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);

        // All recorded broadcasts are scanned and the last INSTALL_SHORTCUT one is kept, since
        // other broadcasts may be sent during startup.
        Intent install = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                install = sent;
            }
        }
        assertNotNull(install);
        assertEquals("검색", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SearchHomePage.class.getName(), target.getComponent().getClassName());
        // Tested by mask, so other flags on the target intent do not matter.
        assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(app.getString(R.string.install_shortcut_message), ShadowToast.getTextOfLatestToast());
        // The flag that records the offer as done is read under exactly the key the activity
        // writes.
        assertTrue(AppPreferences.getInstance().getBoolean("keyShoutcutInstalled2", false));
    }

    /** The menu key opens the drawer, whose favorites come from the cached service list; a tap opens the service. */
    @Test
    public void menuKeyOpensDrawerWithCachedFavorites() throws Exception {
        // The file is written only after setUp, so the favorites below can only come from a read
        // made when or after the drawer opens.
        FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "slidemenu_services.xml"));
        // Three services are listed; the default list names CAFE, MAIL and GONE, which has no
        // service entry, so the drawer must show CAFE then MAIL, in default-list order rather than
        // service-list order.
        out.write(("<message><result><serviceList>"
                + "<service><code>MAIL</code><name>메일</name><url>https://m.mail.example/</url></service>"
                + "<service><code>CAFE</code><name>카페</name><url>https://m.cafe.example/</url></service>"
                + "<service><code>BLOG</code><name>블로그</name><url>https://m.blog.example/</url></service>"
                + "</serviceList><defaultList><serviceCode>CAFE</serviceCode><serviceCode>MAIL</serviceCode>"
                + "<serviceCode>GONE</serviceCode></defaultList>"
                + "<meta><maxFavoriteCount>8</maxFavoriteCount></meta></result></message>").getBytes("UTF-8"));
        out.close();

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The key-down event is handed to onKeyDown directly, which is how the menu key reaches
        // the activity here.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Sixty frames of looper time with computeScroll let the open slide finish.
        settle(drawer);
        assertTrue(main.isDrawerOpen());

        RecyclerView favorites = (RecyclerView) main.findViewById(R.id.favorite_list);
        List<String> titles = new ArrayList<String>();
        // Each row's label is its first non-empty text, found by firstText.
        for (int i = 0; i < favorites.getChildCount(); i++) {
            titles.add(firstText(favorites.getChildAt(i)));
        }
        assertEquals(java.util.Arrays.asList("카페", "메일"), titles);
        // With at least one favorite shown, the empty view is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());

        // Child 1 is MAIL because the order is CAFE then MAIL; its tap must open the in-app
        // browser on MAIL's url.
        favorites.getChildAt(1).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://m.mail.example/", browser.getDataString());
    }

    /** Leaving the home clears the app cache once five days have passed since the last clear, not before. */
    @Test
    public void exitClearsCacheFiveDaysAfterLastClear() throws Exception {
        // Seconds since the epoch as an int, the unit the stored last-clear time uses.
        int now = (int) (System.currentTimeMillis() / 1000);
        // One day ago is under the five-day limit, so closing must keep the file.
        AppPreferences.getPrefs().setInt("keyLastAppCacheClear", now - 24 * 3600);
        File cached = new File(AppStorage.getCacheRoot(main), "page.tmp");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // The cache check runs somewhere in pause, stop or destroy; the test drives all three.
        controller.pause().stop().destroy();
        assertTrue(cached.exists());

        // Six days ago is past the limit; a second activity is built and closed, and this time the
        // file is gone.
        AppPreferences.getPrefs().setInt("keyLastAppCacheClear", now - 6 * 24 * 3600);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().pause().stop().destroy();
        assertFalse(cached.exists());
    }

    /**
     * MainNavigator builds the panel link and it is picked up from the application's
     * started-activity record, so the test uses the very intent the app would send.
     */
    private Intent goToPanel(String panelId, boolean panelOn) {
        MainNavigator.goToPanel(app, panelId, panelOn);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Delivers the link to the running activity as a new intent, then idles two seconds for the
     * panel switch to finish.
     */
    private void open(Intent link) {
        controller.newIntent(link);
        idle(2);
    }

    private String currentPanel() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.section_pager);
        MenuPanelManager menu = MenuPanelManager.getInstance();
        // The modulo maps any pager position into the visible range: position 13 with 5 visible
        // panels gives visible panel 3.
        return menu.getVisiblePanel(pager.getCurrentItem() % menu.getVisibleCount()).id();
    }

    /**
     * Depth-first search for the first TextView with non-empty text; a non-text leaf gives null,
     * and an empty TextView gives an empty string that the parent skips before trying the next
     * child.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            String text = firstText(group.getChildAt(i));
            if (text != null && text.length() > 0) {
                return text;
            }
        }
        return null;
    }

    /** Robolectric does not draw, so the drawer's slide is driven through computeScroll as a frame would. */
    static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms is 960 ms of looper time, with a computeScroll after each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Runs seconds × 60 steps of 16 ms, so idle(2) is 120 frames, 1,920 ms of looper time,
     * slightly under two seconds.
     */
    static void idle(int seconds) {
        for (int i = 0; i < seconds * 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
