/*
 * Sends the user back to the home panel when the app returns after a long time in the background.
 * onActivityPaused stamps the moment the app goes to the background. On the next resume,
 * checkRestartHome compares that stamp with the restart interval and then clears it, so a later
 * check needs a new background period. MainActivity is always checked; other activities are
 * checked only while the preference allows it.
 */
package com.nhn.android.search.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.system.AppActiveChecker;

/**
 * HomeActivity를 Sleep에서 깨웠을 때, HomeActivity로 되돌린다.
 */
public class RestartHomeChecker {

    /**
     * Lazily created singleton; getInstance creates it under the class lock, so concurrent first
     * calls share one instance.
     */
    private static RestartHomeChecker instance = null;

    /**
     * 43200 seconds is 12 hours.
     */
    int restartIntervalSec = 43200;         // 재기동 체크 기준이 되는 백그라운드 전환 이후 경과시간
    int idleTimeoutSec = 1800;
    /**
     * Epoch seconds; 0 means no background period is recorded, and shouldRestartHome then never
     * restarts.
     */
    public int lastBackgroundTime = 0;      // 마지막 백그라운드 전환 시각

    public static RestartHomeChecker getInstance() {
        synchronized (RestartHomeChecker.class) {
            if (instance == null) {
                instance = new RestartHomeChecker();
            }
            return  instance;
        }
    }

    private boolean isRestartHomeEnabled() {
        // Defaults to true when the preference was never stored.
        return AppPreferences.getInstance().getBoolean("keyCheckRestartHome", true);
    }

    public void checkRestartHome(Activity activity) {
        // MainActivity closes itself on the way home; any other activity asks MainNavigator for
        // the first home panel.
        if (shouldRestartHome(activity)) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).goToHomeAndClose();
            } else {
                MainNavigator.goToHomeFirstPanel(activity);
            }
        }

        // Cleared whether or not a restart happened, so the same stamp cannot trigger again on the
        // next resume.
        resetBackgroundTime(activity.getApplication());
    }

    public void resetBackgroundTime(Application app) {
        lastBackgroundTime = 0;
    }

    public void onActivityPaused(final Context context,
                                 Activity activity)
    {
        if (activity instanceof MainActivity || isRestartHomeEnabled()) {
            // The stamp is taken only when AppActiveChecker reports the app in the background.
            if (AppActiveChecker.isBackground(context)) {
                lastBackgroundTime = (int) (System.currentTimeMillis() / 1000);
            }
        }
    }

    public boolean shouldRestartHome(Activity activity) {
        if (lastBackgroundTime > 0 && (activity instanceof MainActivity || isRestartHomeEnabled())) {
            int now = (int)(System.currentTimeMillis() / 1000);
            // Example: with a stamp of 1000, a now of 44200 gives 43200 elapsed, which meets the
            // interval and restarts; a now of 44199 does not.
            if (now - lastBackgroundTime >= restartIntervalSec) {
                return true;
            }
        }
        return false;
    }
}
