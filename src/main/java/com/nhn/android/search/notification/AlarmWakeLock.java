/*
 * Holds process-wide static wake locks: acquireScreenWakeLock lights the screen for up to ten
 * seconds, and releaseWakeLocks releases the CPU lock and clears both references so the next
 * acquire builds a new screen lock.
 */
package com.nhn.android.search.notification;

import android.content.Context;
import android.os.PowerManager;

import com.nhn.android.log.Logger;

public class AlarmWakeLock {
	private static PowerManager.WakeLock cpuWakeLock;
	private static PowerManager.WakeLock screenWakeLock;

	public static void releaseWakeLocks() {
		Logger.v("AlarmAlertWakeLock", "release()");
		if (cpuWakeLock != null) {
			cpuWakeLock.release();
			cpuWakeLock = null;
			Logger.v("AlarmAlertWakeLock", "Releasing sCpuWakeLock");
		}
		if (screenWakeLock != null) {
			screenWakeLock = null;
			Logger.v("AlarmAlertWakeLock", "Releasing sScreenWakeLock");
		}
	}

	public static void acquireScreenWakeLock(Context context) {
		Logger.v("AlarmAlertWakeLock", "acquireScreenWakeLock()");
		// A lock that is still held is acquired again with a fresh 10000 ms timeout instead of
		// being replaced.
		if ((screenWakeLock != null) && (screenWakeLock.isHeld())) {
			Logger.v("AlarmAlertWakeLock", "sScreenWakeLock != null return");
			screenWakeLock.acquire(10000L);
			return;
		}
		screenWakeLock = ((PowerManager) context
				.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"AlarmAlertWakeLock");
		screenWakeLock.acquire(10000L);
	}
}
