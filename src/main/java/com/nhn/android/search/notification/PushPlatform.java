/*
 * Chooses between the NNI and GCM push services from a priority string and registers or
 * unregisters with the chosen service. The priority is set from outside through
 * setPushPlatformPriority, which also re-arms a one-day broadcast alarm. register compares the
 * platform from that priority with the one PushDataManager has stored, and from the result decides
 * whether to register fresh, switch platforms or register again. The shared platformIndex field is
 * the cache that PushDataManager reads and writes.
 */
package com.nhn.android.search.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.navercorp.npush.NniHelper;
import com.navercorp.npush.gcm.GcmUtil;
import com.nhn.android.log.Logger;
import com.nhn.android.search.preference.AppPreferences;

import java.util.Calendar;

public class PushPlatform {

	/**
	 * -1 doubles as "no platform": it is what PushDataManager stores on unregister and what
	 * getPlatformIndex returns with no priority.
	 */
	public static final int PUSHPLATFORM_ALL = -1;

	public static final int PUSHPLATFORM_NNI = 16;

	public static final int PUSHPLATFORM_C2DM = 17;

	/**
	 * Null or empty makes getPlatformIndex return -1, which registerPlatform rejects.
	 */
	public static String pushPlatformPriority = null;

	public static int platformIndex = -1;

	public static void setOldPushPlatform(int pushPlatform) {
		PushDataManager.saveOldPushPlatform(pushPlatform);
	}

	public static void setPushPlatformPriority(Context context, String priority) {
		if (context == null) {
			return;
		}
		Logger.d("PushPlatform", "setPushPlatformPriority() pushPlatformPriority = " + priority);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The action and category must match those used when the alarm was set, or FLAG_NO_CREATE
		// cannot find the earlier PendingIntent to cancel.
		Intent previousintent = new Intent("com.nhn.android.search.action.PUSH_PLATFORM_TIMER");

		previousintent.addCategory("naverapp");
		PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, previousintent, PendingIntent.FLAG_NO_CREATE);

		if (pendingintent != null) {
			pendingintent.cancel();
			alarmManager.cancel(pendingintent);
		}

		// Stored even when empty, which clears the priority and leaves no new alarm scheduled.
		pushPlatformPriority = priority;

		if (!TextUtils.isEmpty(priority)) {
			Intent intent = new Intent("com.nhn.android.search.action.PUSH_PLATFORM_TIMER");
			intent.addCategory("naverapp");
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

			// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day from now; RTC does not wake a sleeping
			// device.
			alarmManager.set(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + 1000 * 60 * 60 * 24, pIntent);
		}
	}

	public static boolean register(Context context) {
		boolean success = true;

		int platformPriorityIndex = getPlatformIndex(context);
		int registeredPlatform = PushDataManager.getRegisteredPushPlatform();

		Logger.d("PushPlatform", "register() platformPriorityIndex = " + platformPriorityIndex + " registeredPlatform = "
				+ registeredPlatform);

		// For example, with priority "gcm", stored platform 16 and a valid token and UUID, the
		// second branch runs: saveOldPushPlatform keeps 16, then GCM registers.
		if (registeredPlatform == -1 || PushDataManager.isTokenUuidValid(context) == false) {
			success = registerPlatform(context, platformPriorityIndex);
		} else if (platformPriorityIndex != registeredPlatform) {
			Logger.d("PushPlatform", "register : platform's different. unregister platformIndex = " + registeredPlatform);
			setOldPushPlatform(registeredPlatform);
			success = registerPlatform(context, platformPriorityIndex);
		} else {
			Logger.d("PushPlatform", "register : already register platformIndex = " + registeredPlatform);

			// 이전 초기화가 실패했으면 다시 초기화한다
			boolean initFailInstalled = AppPreferences.getInstance().getBoolean("KeyPushNotkInitialFail", false);
			// A flag left by a failed earlier initialisation triggers one more attempt before
			// registering again.
			if (initFailInstalled == true) {
				PushCoreAgent.initializePushConfigs(false);
			}

			switch (platformPriorityIndex) {
				case PushPlatform.PUSHPLATFORM_NNI:
				case PushPlatform.PUSHPLATFORM_C2DM:
					// The result of this call is ignored, so this branch always reports success.
					registerPlatform(context, platformPriorityIndex);
					break;
			}
		}

		return success;
	}

	public static boolean registerPlatform(Context context, int platformPriorityIndex) {

		switch (platformPriorityIndex) {
			case PUSHPLATFORM_NNI:
				// A failed manifest check is only logged, and registration still goes ahead.
				if (NniHelper.checkManifest(context) != 0) {
					Logger.d("PushPlatform", "NNI Not valied permission or manifest config");
				}
				// 180000 ms is a three-minute keep-alive interval.
				NniHelper.setKeepAlive(context, 180000L);
				NniHelper.register(context, "naverapp");

				Logger.d("PushPlatform", "registerPlatform : PUSHPLATFORM_NNI");

				break;
			case PUSHPLATFORM_C2DM:
				if (GcmUtil.checkManifest(context) != 0) {
					Logger.d("PushPlatform", "GCM Not valied permission or manifest config");
				}
				GcmUtil.register(context, "YOUR_GCM_SENDER_ID");
				Logger.d("PushPlatform", "registerPlatform : PUSHPLATFORM_C2DM");

				break;
			default:
				Logger.e("PushPlatform", "registerPlatform : invalid type, platformPriorityIndex = " + platformPriorityIndex);
				return false;
		}
		try {
			// Records the app version that last registered; if the package lookup fails, the
			// previously stored value stays.
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			AppPreferences.getInstance().putInt("keyPushRegisterVersionCode", versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static int getPlatformIndex(Context context) {
		int platformIndex = -1;

		if (!TextUtils.isEmpty(pushPlatformPriority)) {

			// Lowercased so that values such as "GCM" still match.
			Bundle bundle = parsePriority(context, pushPlatformPriority.toLowerCase());

			platformIndex = bundle.getInt("priInt");
		}

		return platformIndex;
	}

	private static Bundle parsePriority(Context context, String pushPriority) {
		// Defaults to NNI, so an unknown non-empty string such as "abc" still returns 16, with an
		// error logged.
		int pushPlatformInt = PUSHPLATFORM_NNI;
		String pushPlatform = "nni";

		Bundle bundle = new Bundle();

		if (pushPriority != null) {
			if ("gcm".equals(pushPriority)) {
				pushPlatformInt = PUSHPLATFORM_C2DM;
				pushPlatform = "gcm";
			} else if ("nni".equals(pushPriority)) {
				pushPlatformInt = PUSHPLATFORM_NNI;
				pushPlatform = "nni";
			} else {
				Logger.e("PushPlatform", "processPushPlatformString() pushPriority unknown type error!! pushPriority = "
						+ pushPriority);
			}
		}

		Logger.d("PushPlatform", "pushPriority = " + pushPriority);
		Logger.d("PushPlatform", "getPushPlatform = " + pushPlatform + " : " + pushPlatformInt);

		bundle.putInt("priInt", pushPlatformInt);
		bundle.putString("priStr", pushPlatform);

		return bundle;
	}

	/**
	 * The reverse of parsePriority; any other index, including -1, returns null.
	 */
	public static String getPlatformName(int platformIndex) {
		String platformName = null;

		switch (platformIndex) {
			case PUSHPLATFORM_NNI:
				platformName = "nni";
				break;
			case PUSHPLATFORM_C2DM:
				platformName = "gcm";
				break;
			default:
				break;
		}

		return platformName;
	}

	/**
	 * C2DM unregistration only clears the stored platform and token locally. NNI calls NniHelper.unregister, and
	 * any other value logs an error.
	 */
	public static void unregisterPlatform(Context context, int platformIndex) {
		switch (platformIndex) {
			case PUSHPLATFORM_NNI:
				NniHelper.unregister(context);
				Logger.d("PushPlatform", "unregister : PUSHPLATFORM_NNI");
				break;
			case PUSHPLATFORM_C2DM:
				PushDataManager.setRegisterPlatform(PUSHPLATFORM_ALL, null);
				Logger.d("PushPlatform", "unregister : PUSHPLATFORM_C2DM");
				break;
			default:
				Logger.e("PushPlatform", "unregister : invalid type");
				break;
		}
	}


	/**
	 * If nothing is registered, -1 reaches the default branch and only an error is logged.
	 */
	public static void unregisterRegisteredPlatform(Context context) {
		int registeredPlatform = PushDataManager.getRegisteredPushPlatform();

		unregisterPlatform(context, registeredPlatform);
	}

}
