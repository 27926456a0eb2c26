/*
 * Handles push callbacks arriving over GCM. A message becomes a notification, a registration
 * stores the device token and resyncs push settings, and an unregistration clears the stored
 * platform. Incoming messages must first pass two gates in order: a push platform must be
 * registered, then the user must be logged in, before the "gcm_bundle" extra is handed to
 * PushNotification. A registration resyncs only when the token changed or when the last sync for
 * the same token is over twelve hours old, using a timestamp kept in AppPreferences. Unregistering
 * also unregisters NNI when it is recorded as the old platform.
 */
package com.nhn.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.navercorp.npush.GcmBaseIntentService;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.notification.PushPlatform;
import com.nhn.android.search.notification.v2.PushNotification;

public class GcmIntentService extends GcmBaseIntentService {

    private static final String TAG = "GcmIntentService";

    private static boolean platformChecked = false;

    /**
     * GCM(NNPush)의 유효성 여부 체크
     * @param context Context
     * @return 유효성 체크 결과
     */
    private boolean checkPlatform(Context context) {
        // The lock is on this service instance. A stored platform of -1 means no push platform is
        // registered, and in that case messages are dropped.
        synchronized(this) {
            Logger.e(TAG, "checkPlatform()");
            if (PushDataManager.getRegisteredPushPlatform() == -1) {
                Logger.e(TAG, "checkPlatform() registeredPushType == PushPlatform.PUSHPLATFORM_INVALID");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onMessage2(Context context, Intent intent, String payload) {
        if (!checkPlatform(context)) {
            Logger.e(TAG, "onMessage() checkPlatform() is false");
            return;
        }

        // Logged-out users get no notification; the login manager is asked instead to check
        // whether a token still needs destroying after logout.
        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.e(TAG, "It's not loggedIn");
            LoginManager.getInstance().checkDistroyTokenAfterLogout();
            return;
        }

        // Notification data is read from the "gcm_bundle" extra rather than from the payload
        // string; a null bundle means nothing is shown.
        final Bundle gcmData = intent.getBundleExtra("gcm_bundle");
        Logger.d(TAG, "onMessage() GCM content = " + (gcmData != null ? gcmData.getString("content") : null));

        if(gcmData != null) {
            PushNotification.showPush(context, gcmData, 0);
        }
    }


    @Override
    protected void onRegistered2(Context context, String deviceToken) {

        Logger.d(TAG, "onRegistered() deviceToken = " + deviceToken + " pushType = " + PushPlatform.PUSHPLATFORM_C2DM);

        // An empty or null token leaves the stored registration untouched.
        if (!TextUtils.isEmpty(deviceToken)) {
            String savedDeviceToken = AppPreferences.getInstance().getString("keyPushNotiDeviceToken", null);
            // A token that differs from the saved one, including when none is saved since
            // equals(null) is false, makes GCM the registered platform and forces a full push
            // config resync.
            if (!deviceToken.equals(savedDeviceToken)) {
                PushDataManager.setRegisterPlatform(PushPlatform.PUSHPLATFORM_C2DM, deviceToken);
                PushCoreAgent.initializePushConfigs(true);
            } else {
                // 12 * 60 * 60 * 1000 = 43,200,000 ms, which fits in int arithmetic before it is
                // widened to long.
                final long TWELVE_HOUR = 12 * 60 * 60 * 1000;
                long synchronizeTime = System.currentTimeMillis();
                long oldSynchronizeTime = AppPreferences.getInstance().getLong("keyPushNotiDeviceTokenTime");
                long interval = synchronizeTime - oldSynchronizeTime;
                // With the same token, configs are resynced at most once per twelve hours. For
                // example, a last sync 13 hours ago gives an interval of 46,800,000, which is
                // above 43,200,000, so configs are resent and the stamp moves to now.
                if (interval > TWELVE_HOUR) {
                    PushCoreAgent.initializePushConfigs(true);

                    //synchronize시간 갱신
                    AppPreferences.getInstance().putLong("keyPushNotiDeviceTokenTime", synchronizeTime);
                } else if (interval <= 0){
                    // A zero or negative interval means the stored time is not in the past, for
                    // example when the clock was set back; the stamp is reset to now without a
                    // resync so the twelve-hour window restarts from the current time.
                    AppPreferences.getInstance().putLong("keyPushNotiDeviceTokenTime", synchronizeTime);
                }
            }
        }
    }

    @Override
    protected void onUnregistered2(Context context, String deviceToken) {
        Logger.d(TAG, "onUnregistered() : pushtype : " + PushPlatform.PUSHPLATFORM_C2DM);

        // The registration is cleared only when GCM is the current platform, so this callback
        // cannot wipe out an NNI registration that replaced it.
        if (PushPlatform.PUSHPLATFORM_C2DM == PushDataManager.getRegisteredPushPlatform()) {
            PushDataManager.setRegisterPlatform(-1, null);
        }

        // If NNI is recorded as the previous platform, it is also unregistered with the push
        // library.
        if (PushDataManager.getOldPushPlatform() == PushPlatform.PUSHPLATFORM_NNI) {
            PushPlatform.unregisterPlatform(context, PushPlatform.PUSHPLATFORM_NNI);
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        // Errors are ignored.
    }
}
