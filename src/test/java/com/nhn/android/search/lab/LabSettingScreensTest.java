/*
 * Checks the lab's setting screens: a SETTING request from the lab page must start the right
 * activity for each feature and start nothing for the others, the font screen must download a pack
 * from a stub server and store the chosen font's path, and the cover editor must open. Screens are
 * started from the intents the lab page records, through the open helper.
 */
package com.nhn.android.search.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;

import com.nhn.android.search.lab.feature.cleansection.NaverLabCleanSettingActivity;
import com.nhn.android.search.lab.feature.cover.NaverLabCoverEditActivity;
import com.nhn.android.search.lab.feature.effect.EffectSettingActivity;
import com.nhn.android.search.lab.feature.night.BlueLightFilterSettingActivity;
import com.nhn.android.search.lab.feature.font.FontSettingActivity;
import com.nhn.android.search.lab.feature.gesture.GestureStyleSettingActivity;
import com.nhn.android.search.lab.feature.mysection.MySectionSettingActivity;
import com.nhn.android.search.lab.feature.toolbar.ToolbarEditActivity;
import com.nhn.android.search.lab.feature.volume.VolumeKeySettingActivity;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.testing.ViewTrees;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LabSettingScreensTest {

    /**
     * Builds and sets up the activity named by the intent's component, looked up by reflection;
     * the intent must name a component, and the cast to an Activity class is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void eachFeatureOpensItsSettingScreenFromTheLabPage() throws Exception {
        // The lab opens on one feature's page, but SETTING requests for any target are sent
        // through it.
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
        // Each row pairs a SETTING target with the screen it must start; started() removes that
        // intent, so each row sees only its own start. The feature name is the assertion message
        // when a screen finishes on creation.
        for (Object[] row : expected) {
            lab.send("SETTING", (String) row[0]);
            Intent intent = lab.started();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertFalse((String) row[0], open(intent).isFinishing());
        }
        // Features without a setting screen, and unknown ones, start nothing.
        lab.send("SETTING", "CAPTURE");
        lab.send("SETTING", "NO_SUCH");
        // getNextStartedActivity would still return a start from either request above, so one null
        // check covers both.
        assertNull(lab.started());
    }

    /** The row of the font list showing that name, laid out. */
    private static View fontRow(ListView list, String name) {
        // populateItems lays out the list's rows; only laid-out children are searched, and a row's
        // first radio button holds its name. Null means no row shows the name yet, which the
        // download wait uses as its test.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(ViewTrees.first(list.getChildAt(i), RadioButton.class).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The font screen, reached from the lab page, downloads the font pack the server stand-in
     * serves (built from a font of this machine) and applies a font chosen from it.
     */
    @Test
    @Config(application = StubServerApplication.class)
    public void fontPackDownloadsAndAChosenFontApplies() throws Exception {
        // a font of this machine, under the names the app unpacks
        File machineFont = Files.walk(Paths.get("/usr/share/fonts")).filter(p -> p.toString().endsWith(".ttf")).sorted()
                .findFirst().get().toFile();
        // The same machine font is served under both names; the walk is sorted so the same file is
        // chosen on every run, and findFirst().get() throws if the folder holds no .ttf.
        StubServerApplication.server.addFontFile("NanumGothic.ttf", machineFont);
        StubServerApplication.server.addFontFile("NanumPen.ttf", machineFont);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LabPage lab = new LabPage("FONT");
        lab.send("SETTING", "FONT");
        Activity fonts = open(lab.started());
        ListView list = (ListView) fonts.findViewById(R.id.font_list_item);

        // Clicking the pack's row asks for confirmation, and the positive button starts the
        // download.
        list.performItemClick(fontRow(list, "나눔글꼴팩"), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Runs the stub server and the looper until the pack's first font shows as a row in the
        // list.
        StubServerApplication.idleUntil(() -> fontRow(list, "나눔고딕") != null);
        View gothic = fontRow(list, "나눔고딕");
        // The position passed is the row's child index, matching how fontRow found it.
        list.performItemClick(gothic, list.indexOfChild(gothic), 0);
        fonts.findViewById(R.id.font_setting_ok).performClick();

        // The stored font path is the font unpacked under the app's files folder, and the server
        // log shows the pack was fetched with status 200.
        assertEquals(new File(fonts.getFilesDir(), "nanum/NanumGothic.ttf").getAbsolutePath(),
                AppPreferences.getString(R.string.pref_key_font_path));
        assertTrue(StubServerApplication.server.received().contains("GET http://appdown.example/app/fonts/nanum_v2.zip -> 200"));
    }

    @Test
    public void coverScreenOpens() throws Exception {
        // Only checks that the cover editor does not finish on creation.
        assertFalse(open(new Intent(RuntimeEnvironment.getApplication(), NaverLabCoverEditActivity.class)).isFinishing());
    }
}
