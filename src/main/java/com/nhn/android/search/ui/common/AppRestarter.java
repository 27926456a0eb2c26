/*
 * Restarts the app by scheduling an activity launch two seconds ahead through AlarmManager and
 * sending the user to the launcher, so the current screens leave the foreground before the
 * scheduled intent fires. Both restart paths set the shared SearchApplication.nightModeActive
 * flag, which isRestarting reads back, and record the package name. restartToUrl and restartToHome
 * only pick a target and extras for restartWith. checkRestartFlag reads a persisted boolean
 * preference and clears it, so it reports true once per time the flag is set.
 */
package com.nhn.android.search.ui.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.ui.pages.SearchHomePage;

public class AppRestarter {
    private static String packageName = null;

    /**
     * Schedules SearchHomePage for two seconds later and opens the home screen after one second.
     * restartWith instead opens home at once and finishes the activity after a second.
     */
    public static void restart(Activity activity) {
        SearchApplication.nightModeActive = true;
        packageName = activity.getPackageName();
        ActivityManager am = ((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE));
        Intent intent = new Intent(activity, SearchHomePage.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing SearchHomePage in the task forward
        // to receive the intent, rather than stacking a new copy over it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with an equal intent reuses
        // this PendingIntent and replaces its extras.
        PendingIntent alarmIntent = PendingIntent.getActivity(activity.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device. The alarm fires at now plus 2000
        // ms, one second after the home intent is sent at the 1000 ms mark.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, alarmIntent);

        AppHelper.postDelayed(new Runnable() {

            @Override
            public void run() {
                // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, which moves this app to
                // the background while the alarm is pending.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(intent);
            }
        }, 1000);

    }

    /**
     * Schedules the given activity to start in two seconds and sends the user to the home screen meanwhile.
     */
    public static void restartWith(Activity activity, Class<?> className, String startKey, String loadUrl) {
        SearchApplication.nightModeActive = true;
        packageName = activity.getPackageName();
        ActivityManager am = ((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE));
        Intent intent = new Intent(activity, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // loadUrl is attached only when startKey is present, so a URL passed with a null key does
        // not reach the target.
        if (startKey != null) {
            intent.putExtra("startKey", startKey);
            if (loadUrl != null) {
                intent.putExtra("loadUrl", loadUrl);
            }
        }
        PendingIntent alarmIntent = PendingIntent.getActivity(activity.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, alarmIntent);

        // Home opens immediately on this path, so the finish below runs while the app is already
        // in the background.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(mainIntent);

        AppHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs at one second, before the alarm relaunches the target at two seconds.
                activity.finish();
            }
        }, 1000);

    }

    public static void restartToUrl(Activity activity, String url) {
        // Relaunches InAppBrowserActivity with a fixed startKey and the given url as loadUrl.
        restartWith(activity, InAppBrowserActivity.class, "webEngineInAppByDS", url);
    }

    public static void restartToHome(Activity activity, boolean isDefaultHomepageSearch) {
        // Relaunches SearchHomePage with no extras, since both startKey and loadUrl are null.
        restartWith(activity, SearchHomePage.class, null, null);
    }

    /**
     * True once restart or restartWith has run in this process.
     */
    public static boolean isRestarting() {
        return SearchApplication.nightModeActive;
    }

    /**
     * Returns the stored flag. When it was set, it is reset to false first, so only the first call
     * after setting sees true.
     */
    public static boolean checkRestartFlag() {
        boolean needRestart = AppPreferences.getBoolean(R.string.key_restart_flag);
        if (needRestart) {
            AppPreferences.setBoolean(R.string.key_restart_flag, false);
            AppHelper.postDelayed(new Runnable() {

                @Override
                public void run() {
                }
            }, 500);
        }
        return needRestart;
    }

}
