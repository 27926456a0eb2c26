/*
 * Robolectric tests for the clean-section lab feature. The first drives the setting activity's
 * WebView fragment and checks which URLs it takes over and when it closes the screen. The second
 * reaches the home's JavaScript bridge through a lab page and checks that sections are cleaned
 * only after the feature is switched on. It reads the shared MenuPanelManager and AppPreferences
 * singletons, and its opening assertion expects the feature to start off.
 */
package com.nhn.android.search.lab.feature.cleansection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.bridge.MenuBridge;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.lab.LabPage;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaverLabCleanSettingActivityTest {

    @Test
    public void settingPageLoadsAndClosesThroughTheLabScheme() {
        NaverLabCleanSettingActivity activity = Robolectric.buildActivity(NaverLabCleanSettingActivity.class).setup().get();
        CleanSettingFragment fragment = (CleanSettingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.clean_setting_container);
        // setup() runs the full create/start/resume cycle, so the fragment has already loaded a
        // URL before the shadow is asked for it.
        assertNotNull(shadowOf((android.webkit.WebView) fragment.getWebView()).getLastLoadedUrl());

        // Ordinary https pages stay in the WebView and return false. Any lab-scheme URL is
        // consumed and returns true, even with a type the fragment does not act on; the screen
        // stays open for that type.
        assertFalse(fragment.shouldOverrideUrlLoading(fragment.getWebView(), "https://m.portal.example/clean"));
        assertTrue(fragment.shouldOverrideUrlLoading(fragment.getWebView(), "naverapp://naverlab?type=other"));
        assertFalse(activity.isFinishing());
        // Only type=CLOSE finishes the hosting activity, so finishing depends on that value and
        // not on the scheme alone.
        assertTrue(fragment.shouldOverrideUrlLoading(fragment.getWebView(), "naverapp://naverlab?type=CLOSE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void labPageCleansSectionsOnlyWhileTheFeatureIsOn() {
        LabPage lab = new LabPage("CLEANER");
        // The lab page is used right after construction, so its fragment and WebView, with the
        // bridge already registered, exist once the constructor returns.
        MenuBridge home = (MenuBridge) shadowOf((android.webkit.WebView) lab.fragment.getWebView())
                .getJavascriptInterface("inapphome");
        // getOnMenuList gives the visible section names joined by ';'. The test needs at least
        // three of them so that a third can be checked as left visible. For example, with on = [A,
        // B, C], two is "A;B".
        String[] on = home.getOnMenuList().split(";");
        String two = on[0] + ";" + on[1];
        // While the feature is off, cleanMenus hides nothing and returns an empty string.
        assertEquals("", home.cleanMenus(two, true));

        lab.send("TURNON", "CLEANER");
        // Once the feature is on, cleanMenus returns the names it hid, joined in the order given,
        // and hides exactly those panels.
        assertEquals(two, home.cleanMenus(two, true));
        assertFalse(MenuPanelManager.getInstance().findPanel(on[0]).isVisible());
        assertFalse(MenuPanelManager.getInstance().findPanel(on[1]).isVisible());
        assertTrue(MenuPanelManager.getInstance().findPanel(on[2]).isVisible());
        // The home names the cleaned sections once it shows again.
        assertEquals(two, AppPreferences.getInstance().getString("keyLabCleanSectionList", ""));
        // A name the home does not hold is skipped.
        assertEquals("", home.cleanMenus("NO_SUCH", true));
    }
}
