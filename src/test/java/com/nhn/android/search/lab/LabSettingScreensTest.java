package com.nhn.android.search.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.search.lab.feature.cleansection.NaverLabCleanSettingActivity;
import com.nhn.android.search.lab.feature.cover.NaverLabCoverEditActivity;
import com.nhn.android.search.lab.feature.effect.EffectSettingActivity;
import com.nhn.android.search.lab.feature.night.BlueLightFilterSettingActivity;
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
    public void eachFeatureOpensItsSettingScreenFromTheLabPage() throws Exception {
        LabPage lab = new LabPage("NIGHT");
        Object[][] expected = {
                {"GESTURE", GestureStyleSettingActivity.class},
                {"NIGHT", BlueLightFilterSettingActivity.class},
                {"VOLUME", VolumeKeySettingActivity.class},
                {"MYSECTION", MySectionSettingActivity.class},
                {"CLEANER", NaverLabCleanSettingActivity.class},
                {"TOOLBAR", ToolbarEditActivity.class},
                {"EFFECT", EffectSettingActivity.class},
                {"FONT", FontSettingActivity.class},
        };
        for (Object[] row : expected) {
            lab.send("SETTING", (String) row[0]);
            Intent intent = lab.started();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertFalse((String) row[0], open(intent).isFinishing());
        }
        // Features without a setting screen, and unknown ones, start nothing.
        lab.send("SETTING", "CAPTURE");
        lab.send("SETTING", "NO_SUCH");
        assertNull(lab.started());
    }

    @Test
    public void coverScreenOpens() throws Exception {
        assertFalse(open(new Intent(RuntimeEnvironment.getApplication(), NaverLabCoverEditActivity.class)).isFinishing());
    }
}
