/*
 * Dispatches app-internal push and wake-lock actions by intent action: opening a push's web view,
 * restarting push registration, and acquiring or releasing the alarm screen wake lock. Any other
 * action is only logged.
 */
package com.nhn.android.search.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.nhn.android.log.Logger;
import com.nhn.android.search.notification.v2.PushNotification;

public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d("PushBroadcastReceiver", "action = " + action);

		if ("com.nhn.android.search.action.PUSH_GO_WEBVIEW".equals(action)) {
			String pData = intent.getStringExtra("pData");
			String notiId = intent.getStringExtra("notiId");

			Intent intentWebView = PushNotification.createIntent(context, pData, notiId,
					true);
			context.startActivity(intentWebView);

		} else if ("com.nhn.android.search.action.PUSH_PLATFORM_TIMER".equals(action)) {
			// The priority is reset at once; 100 ms later the shared timer runnable sets it to
			// "gcm" and registers, on the thread where onReceive runs.
			PushPlatform.setPushPlatformPriority(context, null);
			Handler handler = new Handler();
			handler.postDelayed(PushCoreAgent.timerRunnable, 100);

		} else if ("com.nhn.android.search.action.ACQUIRE_WAKE_LOCK".equals(action)) {
			AlarmWakeLock.acquireScreenWakeLock(context);
		} else if ("com.nhn.android.search.action.RELEASE_WAKE_LOCK".equals(action)) {
			AlarmWakeLock.releaseWakeLocks();
			
			Intent cancelIntent = new Intent("com.nhn.android.search.action.RELEASE_WAKE_LOCK");
			cancelIntent.addCategory("naverapp");
			// FLAG_NO_CREATE returns an existing matching PendingIntent or null, never a new one,
			// so only an existing release broadcast is cancelled.
			PendingIntent cancelPIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_NO_CREATE);

            if (cancelPIntent != null) {
            	cancelPIntent.cancel();
            }
		}
	}
}
