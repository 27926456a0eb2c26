package com.nhn.android.search.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.search.lab.feature.cleansection.NaverLabCleanSettingActivity;
import com.nhn.android.search.lab.feature.cover.NaverLabCoverEditActivity;
import com.nhn.android.search.lab.feature.font.FontSettingActivity;
import com.nhn.android.search.lab.feature.gesture.GestureStyleSettingActivity;
import com.nhn.android.search.lab.feature.mysection.MySectionSettingActivity;
import com.nhn.android.search.lab.feature.toolbar.ToolbarEditActivity;
import com.nhn.android.search.lab.feature.volume.VolumeKeySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabSettingScreensTest {

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void eachFeatureOpensItsSettingScreen() throws Exception {
        Activity lab = Robolectric.buildActivity(NaverLabActivity.class).setup().get();
        FeatureLabManager manager = FeatureLabManager.getInstance();
        Object[][] expected = {
                {"GESTURE", GestureStyleSettingActivity.class},
                {"VOLUME", VolumeKeySettingActivity.class},
                {"MYSECTION", MySectionSettingActivity.class},
                {"CLEANER", NaverLabCleanSettingActivity.class},
                {"TOOLBAR", ToolbarEditActivity.class},
        };
        for (Object[] row : expected) {
            Intent intent = manager.createFeatureIntent(lab, (String) row[0], null);
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertFalse((String) row[0], open(intent).isFinishing());
        }
        // Features without a setting screen, and unknown ones, give no intent.
        assertNull(manager.createFeatureIntent(lab, "CAPTURE", null));
        assertNull(manager.createFeatureIntent(lab, "NO_SUCH", null));
    }

    @Test
    public void fontAndCoverScreensOpen() throws Exception {
        assertFalse(open(new Intent(RuntimeEnvironment.getApplication(), FontSettingActivity.class)).isFinishing());
        assertFalse(open(new Intent(RuntimeEnvironment.getApplication(), NaverLabCoverEditActivity.class)).isFinishing());
    }
}
