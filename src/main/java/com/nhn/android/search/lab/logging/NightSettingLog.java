/*
 * Builds a lab log of the blue-light filter settings read from BlueLightFilterManager's prefs. It
 * records filter strength and type in nmc and nmct, and the auto-use mode in nmo, plus start and
 * end times for Time. appendParams snapshots the URL before adding anything. If reading prefs or
 * appending throws, the log keeps only the common parameters. The package-private constructor lets
 * the same parameters be sent under another log type code.
 */
package com.nhn.android.search.lab.logging;

import android.net.Uri;

import com.nhn.android.search.lab.feature.night.BlueLightFilter;
import com.nhn.android.search.lab.feature.night.BlueLightFilterAutoUse;
import com.nhn.android.search.lab.feature.night.BlueLightFilterManager;
import com.nhn.android.search.lab.feature.night.BlueLightFilterPrefs;

public class NightSettingLog extends LabLogBase {

    public NightSettingLog() {
        super(LoggingType.NIGHT_SETTING.getCode());
    }

    NightSettingLog(String logType) {
        super(logType);
    }

    @Override
    public void appendParams(){
        // A copy of the URL as it stands after the common parameters. The appends below change
        // urlBuilder itself, so on failure the catch swaps in this copy and drops any night
        // parameters already added.
        Uri.Builder tempBuilder = Uri.parse(urlBuilder.build().toString()).buildUpon();

        try {
            BlueLightFilterPrefs prefs = BlueLightFilterManager.getInstance().getPrefs();

            appendNightParams(prefs.getFilter(), urlBuilder);
            appendAutoUseParams(prefs.getAutoUse(), urlBuilder);
        }
        catch (Throwable th)
        {
            urlBuilder = tempBuilder;
        }
    }

    /**
     * A null autoUse adds nothing. The mode goes in "nmo", and only Time also adds start and
     * end times.
     */
    public static void appendAutoUseParams(BlueLightFilterAutoUse autoUse, Uri.Builder builder) {
        // The switch adds nothing for a mode it does not list.
        if (autoUse != null)
        {
            switch (autoUse)
            {
                case Always :
                    builder.appendQueryParameter("nmo", "a");
                    break;
                case Manual :
                    builder.appendQueryParameter("nmo", "m");
                    break;
                case Dark :
                    builder.appendQueryParameter("nmo", "d");
                    break;
                case Time :
                    builder.appendQueryParameter("nmo", "t");
                    int startHour = autoUse.getStartHour();
                    int startMin = autoUse.getStartMin();
                    // Hours and minutes are each zero-padded to two digits and joined. For
                    // example, 7:05 gives nmots=0705 and 22:30 gives 2230. nmote below follows the
                    // same rule.
                    builder.appendQueryParameter("nmots", "" + (startHour<10 ? "0"+startHour : startHour) + (startMin<10 ? "0"+startMin : startMin));
                    int endHour = autoUse.getEndHour();
                    int endMin = autoUse.getEndMin();
                    builder.appendQueryParameter("nmote", "" + (endHour<10 ? "0"+endHour : endHour) + (endMin<10 ? "0"+endMin : endMin));
                    break;
            }
        }
    }

    public void appendNightParams(BlueLightFilter nightFilterInfo, Uri.Builder builder) {
        // A null filter adds no filter parameters, while the auto-use parameters are still
        // appended.
        if (nightFilterInfo == null)
        {
            return;
        }

        // Kelvin (K) is checked first, then black (P, percent). A filter that is neither adds no
        // "nmc" or "nmct".
        if (nightFilterInfo.isKelvin())
        {
            builder.appendQueryParameter("nmc", "" + nightFilterInfo.getKelvin());
            builder.appendQueryParameter("nmct", "K");
        }
        else if (nightFilterInfo.isBlack())
        {
            builder.appendQueryParameter("nmc", "" + nightFilterInfo.getPercent());
            builder.appendQueryParameter("nmct", "P");
        }
    }

}
