/*
 * Checks the query parameters the lab logs build. NightSettingLog encodes the night mode, its time
 * window and the filter colour; LabChangeEvent encodes a feature switch; and
 * LabLogBase.maskLoginDigest hides the sad parameter. The first test changes the start and end of
 * the Time constant and sets them again at its end, because the enum constant holds those times
 * for every later reader.
 */
package com.nhn.android.search.lab.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.nhn.android.search.lab.feature.night.BlueLightFilter;
import com.nhn.android.search.lab.feature.night.BlueLightFilterAutoUse;
import com.nhn.android.search.lab.feature.night.BlueLightFilterManager;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabLogTest {

    @Test
    public void nightSettingLogSendsModeAndColourLetters() {
        // 9:05 to 21:30 is sent zero-padded as 0905 and 2130.
        BlueLightFilterAutoUse.Time.setStartTime(9, 5);
        BlueLightFilterAutoUse.Time.setEndTime(21, 30);
        BlueLightFilterManager.getInstance().getPrefs().setAutoUse(BlueLightFilterAutoUse.Time);
        BlueLightFilterManager.getInstance().getPrefs().setFilter(BlueLightFilter.defaultKelvinFilter());

        Uri uri = Uri.parse(new NightSettingLog().buildUrl("https://lablog.example/lab"));
        assertEquals("night_setting", uri.getQueryParameter("lt"));
        assertEquals("t", uri.getQueryParameter("nmo"));
        assertEquals("0905", uri.getQueryParameter("nmots"));
        assertEquals("2130", uri.getQueryParameter("nmote"));
        // The default kelvin filter gives nmc 2225 with colour type K, while the default black
        // filter below gives 50 with type P.
        assertEquals("2225", uri.getQueryParameter("nmc"));
        assertEquals("K", uri.getQueryParameter("nmct"));

        Uri.Builder b = Uri.parse("https://lablog.example/lab").buildUpon();
        // For Dark, only the mode letter is appended; no time parameters are added.
        NightSettingLog.appendAutoUseParams(BlueLightFilterAutoUse.Dark, b);
        new NightSettingLog().appendNightParams(BlueLightFilter.defaultBlackFilter(), b);
        Uri other = b.build();
        assertEquals("d", other.getQueryParameter("nmo"));
        assertNull(other.getQueryParameter("nmots"));
        assertEquals("50", other.getQueryParameter("nmc"));
        assertEquals("P", other.getQueryParameter("nmct"));
        // Puts the Time constant at 22:00 to 6:00 for whatever reads it next.
        BlueLightFilterAutoUse.Time.setStartTime(22, 0);
        BlueLightFilterAutoUse.Time.setEndTime(6, 0);
    }

    @Test
    public void labLogsCarryTheChangeAndHideTheLoginDigest() {
        // Turning NIGHT on is logged as fo=Y and ff=N, with feature code NIGHT.
        Uri uri = Uri.parse(new LabChangeEvent("NIGHT", true).buildUrl("https://lablog.example/lab"));
        assertEquals("lab_change", uri.getQueryParameter("lt"));
        assertEquals("NIGHT", uri.getQueryParameter("fc"));
        assertEquals("Y", uri.getQueryParameter("fo"));
        assertEquals("N", uri.getQueryParameter("ff"));
        assertEquals("A", uri.getQueryParameter("ot"));

        // Only a parameter named exactly sad is masked to ***; msad is left alone, and null passes
        // through as null.
        assertEquals("https://l/lab?lt=x&sad=***&ts=1", LabLogBase.maskLoginDigest("https://l/lab?lt=x&sad=abc&ts=1"));
        assertEquals("https://l/lab?msad=abc", LabLogBase.maskLoginDigest("https://l/lab?msad=abc"));
        assertNull(LabLogBase.maskLoginDigest(null));

        // A bare code goes out as a click.
        LabLogManager.getInstance().send("mys.maxclose");
        // The code is kept in preferences as the last click value.
        assertEquals("mys.maxclose", AppPreferences.getInstance().getString("KeyLastNClicks", ""));
    }
}
