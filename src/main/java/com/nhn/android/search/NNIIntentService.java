/*
 * Handles push callbacks arriving over NNI and mirrors the GCM service. Messages become
 * notifications, a registration makes NNI the active platform, and an unregistration clears it. A
 * message must pass the registered-platform check and then the login check before its "message"
 * extra is shown. A registration stores the token and resyncs push configs on each callback, with
 * no twelve-hour throttle, and first drops an old-platform marker that still names NNI.
 */
package com.nhn.android.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.navercorp.npush.NniBaseIntentService;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.notification.PushPlatform;
import com.nhn.android.search.notification.v2.PushNotification;

public class NNIIntentService extends NniBaseIntentService {

    private static final String TAG = "GcmIntentService";

    private static boolean platformChecked = false;

    /**
     * GCM(NNPush)의 유효성 여부 체크
     *
     * @param context Context
     * @return 유효성 체크 결과
     */
    private boolean checkPlatform(Context context) {
        // A stored platform of -1 means none is active, so incoming messages are ignored.
        synchronized (this) {
            Logger.e(TAG, "checkPlatform()");

            if (PushDataManager.getRegisteredPushPlatform() == -1) {
                Logger.e(TAG, "checkPlatform() registeredPushType == PushPlatform.PUSHPLATFORM_INVALID");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onMessage3(Context context, Intent intent, String payload) {
        if (!checkPlatform(context)) {
            Logger.e(TAG, "onMessage() checkPlatform() is false");
            return;
        }

        // Without a login the message is discarded, and the login manager checks whether a token
        // left over from logout must be destroyed.
        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.e(TAG, "It's not loggedIn");
            LoginManager.getInstance().checkDistroyTokenAfterLogout();
            return;
        }

        Logger.d(TAG, "onMessage() NNI payload = " + payload);

        // The text comes from the intent's "message" extra, not from the payload argument logged
        // above.
        final String payloadMessage = extractMessage(intent);

        Logger.d(TAG, "onMessage() NNI payloadMessage = " + payloadMessage);

        // isEmpty covers both a null extra and the empty string returned for a null intent.
        if (!TextUtils.isEmpty(payloadMessage)) {
            PushNotification.showPushMessage(context, payloadMessage, 0);
        }
    }

    /**
     * Returns an empty string for a null intent, but getStringExtra returns null when the extra is
     * absent, so callers must handle both.
     */
    public static String extractMessage(Intent intent) {
        String message = "";
        if (intent != null) {
            message = intent.getStringExtra("message");
        }
        return message;
    }

    @Override
    protected void onRegistered3(Context context, String deviceToken) {
        Logger.d(TAG, "onRegistered() deviceToken = " + deviceToken + " pushType = " + PushPlatform.PUSHPLATFORM_NNI);

        // Clearing the marker first stops the GCM service's unregister callback from unregistering
        // the NNI registration being set up now.
        if (PushDataManager.getOldPushPlatform() == PushPlatform.PUSHPLATFORM_NNI) {
            PushDataManager.clearOldPushPlatform();
        }
        PushDataManager.setRegisterPlatform(PushPlatform.PUSHPLATFORM_NNI, deviceToken);
        PushCoreAgent.initializePushConfigs(true);
    }

    @Override
    protected void onUnregistered3(Context context, String deviceToken) {
        Logger.d(TAG, "onUnregistered() : pushtype : " + PushPlatform.PUSHPLATFORM_NNI);

        // Only an NNI registration is cleared, so a late callback cannot reset a GCM registration
        // that replaced it.
        if (PushPlatform.PUSHPLATFORM_NNI == PushDataManager.getRegisteredPushPlatform()) {
            PushDataManager.setRegisterPlatform(-1, null);
        }

        // The old-platform marker is dropped too, so no later GCM unregister callback tries to
        // unregister NNI again.
        if (PushDataManager.getOldPushPlatform() == PushPlatform.PUSHPLATFORM_NNI) {
            PushDataManager.clearOldPushPlatform();
        }
    }

}
