/*
 * Drives a Robolectric activity through start, leaving, screen-off, return, recreate and destroy,
 * while a receiver registered through AppActiveChecker.registerReceiver records each broadcast it
 * gets. After the first stop, the test checks that SearchApplication.appEndTime was set and saved
 * in seconds under "keyActiveAppEndTime". The main looper is idled before each assertion so that
 * queued broadcasts have been delivered to the receiver.
 */
package com.nhn.android.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app state signals as the activities go, and the app's own receiver acting on them. */
@RunWith(RobolectricTestRunner.class)
public class AppActiveCheckerTest {

    @Test
    public void signalsFollowTheActivitiesAndTheAppRecordsLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<String>();
        AppActiveChecker.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the last dotted segment of the action, so "x.y.APP_STARTED" becomes
                // "APP_STARTED", and adds "/screen" when the screen-on extra is true.
                seen.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1)
                        + (intent.getBooleanExtra(AppActiveChecker.EXTRA_SCREEN_ON, false) ? "/screen" : ""));
            }
        });
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        // Runs the work queued on the main looper; without this, the broadcasts and the saved end
        // time may not have arrived yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SearchApplication.appEndTime > 0);
        // The preference holds the millisecond end time divided by 1000 and truncated to int; for
        // example, 1234567 ms is stored as 1234.
        assertEquals((int) (SearchApplication.appEndTime / 1000), AppPreferences.getInstance().getInt("keyActiveAppEndTime", 0));

        controller.restart().resume();
                // the screen goes off with the app in front, then on again
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        // This stop happens with the screen off, so it yields "APP_DEACTIVATED/screen" rather than
        // the plain "APP_DEACTIVATED".
        controller.pause().stop();
                shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
        controller.restart().resume();
        // a configuration change is no leaving
        controller.recreate();
        // The recreate above adds no entry to the list; only this stop and destroy add the final
        // "APP_DEACTIVATED" and "APP_TERMINATED".
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("APP_STARTED", "APP_DEACTIVATED", "APP_ACTIVATED", "APP_DEACTIVATED/screen",
                "APP_ACTIVATED/screen", "APP_DEACTIVATED", "APP_TERMINATED"), seen);
    }
}
