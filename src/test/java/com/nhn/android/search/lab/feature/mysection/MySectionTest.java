/*
 * Exercises the my-section feature without a server: the URL rules of the MyPanelFilter instance,
 * the setting screen's add flow, and its empty view. Tests that depend on the filter first seed
 * its black and white lists through updateLists. The setting-screen tests fill the name and URL
 * fields of MySectionSettingActivity and click OK. They then read the outcome from whether the
 * activity finishes, its result intent, the visible panels of MenuPanelManager, or the latest
 * dialog.
 */
package com.nhn.android.search.lab.feature.mysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.feature.mysection.MySectionAddPopup.LaunchedBy;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MySectionTest {

    @Test
    public void panelFilterUrlRules() {
        MyPanelFilter filter = MyPanelFilter.getInstance();
        // The first set is the black list and the second the white list; the white list mixes a
        // leading-dot host rule with a full-URL rule, while the black entry has no leading dot.
        filter.updateLists(new HashSet<String>(Arrays.asList("ads.example")),
                new HashSet<String>(Arrays.asList(".video.example", "http://exact.example/page")));

        // From the lab setting, only white-listed URLs pass: ".x" matches sub-domains, "http..." the whole URL.
        assertFalse(filter.isBlocked("https://m.video.example/clip", LaunchedBy.LAB_SETTING));
        // The bare host video.example is blocked even though ".video.example" is listed, so a dot
        // rule needs at least one label before the dot.
        assertTrue(filter.isBlocked("https://video.example/clip", LaunchedBy.MORE_MENU));
        assertFalse(filter.isBlocked("http://exact.example/page", LaunchedBy.NAVER_SCHEME));
        // A full-URL rule matches only that exact URL, so another path on the same host is
        // blocked.
        assertTrue(filter.isBlocked("http://exact.example/other", LaunchedBy.NAVER_SCHEME));
        // From the search scheme, a host in neither list is expected to pass.
        assertFalse(filter.isBlocked("https://anything.example", LaunchedBy.NAVER_SEARCH_SCHEME));

        assertTrue(filter.isInBlackList("http://ads.example/a"));
        // A black entry without a leading dot matches the host itself but not its sub-domains.
        assertFalse(filter.isInBlackList("http://sub.ads.example/a"));
        assertTrue(filter.isInDefaultList("https://m.portal.example/x"));
        // Text that does not parse as a URL is not in the default list.
        assertFalse(filter.isInDefaultList("not a url"));
        assertTrue(filter.isAppScheme("naversearchapp://search"));

        filter.setMaxCount("12");
        // A non-numeric value is ignored, so the earlier 12 stays.
        filter.setMaxCount("abc");
        assertEquals(12, filter.getMaxCount());
        // A negative value is not kept; the count falls back to 30.
        filter.setMaxCount("-5");
        assertEquals(30, filter.getMaxCount());
        // The fallback of 30 is also what the preference under this int key reads back.
        assertEquals(30, AppPreferences.getInt(2131166794));
    }

    @Test
    public void settingScreenAddsAWhiteListedPanel() {
        MyPanelFilter.getInstance().updateLists(new HashSet<String>(),
                new HashSet<String>(Arrays.asList(".video.example")));
        // The URL has no scheme, yet its host m.video.example still matches the ".video.example"
        // white entry.
        Activity activity = Robolectric.buildActivity(MySectionSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("영상");
        ((EditText) activity.findViewById(R.id.url_edit)).setText("m.video.example/clip");
        activity.findViewById(R.id.ok_button).performClick();

        assertTrue(activity.isFinishing());
        // Success returns RESULT_OK, with the typed title under the "extra_title" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("영상", data.getStringExtra("extra_title"));
        boolean found = false;
        // Besides the result, the new panel must show among the visible panels and be flagged as a
        // my section.
        for (PanelData panel : MenuPanelManager.getInstance().getVisiblePanels()) {
            found |= "영상".equals(panel.title) && panel.isMySection();
        }
        assertTrue(found);
    }

    @Test
    public void settingScreenShowsTheEmptyViewOnlyWithoutPresets() {
        Activity none = Robolectric.buildActivity(MySectionSettingActivity.class).setup().get();
        // With no presets parsed, the empty view is shown.
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());

        // One preset in the same pipe-separated form that MySectionServerTest sends through the
        // lab configuration is enough to hide the empty view on the next screen.
        MySectionManager.getInstance().parseServiceUrlList("Bakery|bake|m.cook.example/bread");
        Activity presets = Robolectric.buildActivity(MySectionSettingActivity.class).setup().get();
        assertEquals(View.GONE, presets.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void settingScreenRefusesOtherSites() {
        MyPanelFilter.getInstance().updateLists(new HashSet<String>(),
                new HashSet<String>(Arrays.asList(".video.example")));
        Activity activity = Robolectric.buildActivity(MySectionSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("기타");
        ((EditText) activity.findViewById(R.id.url_edit)).setText("other.example/page");
        activity.findViewById(R.id.ok_button).performClick();

        // A URL outside the white list keeps the screen open and raises a dialog instead.
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
