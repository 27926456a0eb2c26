package com.nhn.android.search.lab.feature.mysection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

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
