/*
 * Keeps push registration state in AppPreferences, with static in-memory caches for the device
 * token, the UUID and PushPlatform.platformIndex. The getters return the cache and read
 * preferences only while the cache is empty or -1, and the setters write both the preferences and
 * the cache so the two stay in step. Server-sent preview and quiet-time settings are written by
 * applyPushRegisterData, and reset clears both. Every key passes through resolveKey except the
 * old-platform key.
 */
package com.nhn.android.search.notification;

import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.dao.pushserivce.PushEtiquetteTimeConfig;
import com.nhn.android.search.dao.pushserivce.PushPreferencesConfig;
import com.nhn.android.search.dao.pushserivce.PushSettingsHolder;
import com.nhn.android.search.preference.AppPreferences;

public class PushDataManager {
	
	/**
	 * Null or empty means getDeviceToken reloads it from preferences on its next call.
	 */
	public static String deviceToken = null;
	
	public static String uuid = null;
	
	/**
	 * -1 serves as both "not loaded" and "not registered", so while preferences hold -1 every call
	 * reads them again.
	 */
	public static int getRegisteredPushPlatform(){
		if (PushPlatform.platformIndex == -1) {
			PushPlatform.platformIndex = AppPreferences.getInstance().getInt(resolveKey("keyPushNotiPlatform"), -1);
			Logger.d("PushDataManager", "getRegisterPushPlatform() registered pushPlatform =" + PushPlatform.platformIndex);
		}
		
		return PushPlatform.platformIndex;
	}
	
	/**
	 * An empty key, or an empty resolved key, returns defaultValue without touching preferences.
	 */
	public static long getPreferenceLongData(String keyName, long defaultValue) {
		if (!TextUtils.isEmpty(keyName)) {
			String resultKeyName = resolveKey(keyName);
			if (!TextUtils.isEmpty(resultKeyName)) {
				return AppPreferences.getInstance().getLong(resultKeyName, defaultValue);
			}
		}

		return defaultValue;
	}
	
	/**
	 * Returns the key unchanged; callers still route keys through it so all lookups share one
	 * mapping point.
	 */
	public static String resolveKey(String key) {
		return key;
	}

	/**
	 * Only the NNI value is recorded here; any other platform leaves the stored old value as it
	 * was.
	 */
	public static void saveOldPushPlatform(int pushPlatform) {
		if (PushPlatform.PUSHPLATFORM_NNI == pushPlatform) {
			AppPreferences.getInstance().putInt("keyOldPushNotiPlatform", pushPlatform);
		}
	}
	
	/**
	 * A null token removes the stored token, so the following getDeviceToken returns null and
	 * isTokenUuidValid fails, which makes PushPlatform.register register again.
	 */
	public static void setRegisterPlatform(int platformIndex, String deviceToken) {
		Logger.d("PushDataManager", "setRegisterPlatform() platformIndex = " + platformIndex);
		
		AppPreferences.getInstance().putInt(resolveKey("keyPushNotiPlatform"), platformIndex);
		
		if (deviceToken != null) {
			AppPreferences.getInstance().putString(resolveKey("keyPushNotiDeviceToken"), deviceToken);
		} else {
			AppPreferences.getInstance().remove(resolveKey("keyPushNotiDeviceToken"));
		}

		PushDataManager.deviceToken = deviceToken;
		PushPlatform.platformIndex = platformIndex;
	}
	
	/**
	 * A null holder leaves all settings untouched, whereas a null or invalid sub-config clears its
	 * keys.
	 */
	public static void applyPushRegisterData(final PushSettingsHolder config) {
		if (config == null) {
			return;
		}
		
		applyPreviewSettings(config.previewConfig);

		applyEtiquetteSettings(config.timeConfig);
	}
	
	//deviceToken 이나 UUID 중에 하나가 NULL 이면 False 다 
	public static boolean isTokenUuidValid(Context context) {
		// Both getters may load from preferences first, so this check also fills the caches that
		// the log line prints.
		if (TextUtils.isEmpty(getDeviceToken(context)) || TextUtils.isEmpty(getUuid(context))) {
			Logger.d("PushDataManager", "getTokenUUIDDataValid() return false, mDeviceToken = " + PushDataManager.deviceToken
					+ " mUUID = " + PushDataManager.uuid);
			return false;
		}

		return true;
	}
	
	public static boolean applyEtiquetteSettings(PushEtiquetteTimeConfig config) {
		if (config != null && config.isValid()) {
			// Only the exact string "Y" enables quiet time; any other value stores false, and the
			// start and end times are stored in either case.
			if (config.useYn.equals("Y")) {
				AppPreferences.getInstance().putBoolean(resolveKey("keyUsePushNotiEtiquetteTime"), Boolean.valueOf(true));
			} else {
				AppPreferences.getInstance().putBoolean(resolveKey("keyUsePushNotiEtiquetteTime"), Boolean.valueOf(false));
			}

			AppPreferences.getInstance().putLong(resolveKey("keyUsePushNotiEtiquetteStartTime"), config.startTime);
			AppPreferences.getInstance().putLong(resolveKey("keyUsePushNotiEtiquetteEndTime"), config.endTime);
		} else {
			// With no valid config, all three keys are removed so readers fall back to their
			// defaults.
			AppPreferences.getInstance().remove(resolveKey("keyUsePushNotiEtiquetteTime"));
			AppPreferences.getInstance().remove(resolveKey("keyUsePushNotiEtiquetteStartTime"));
			AppPreferences.getInstance().remove(resolveKey("keyUsePushNotiEtiquetteEndTime"));
		}

		// Returns true on every path.
		return true;
	}
	
	public static boolean applyPreviewSettings(PushPreferencesConfig config) {
		if (config != null && config.isValid()) {
			if (config.useYn.equals("Y")) {
				AppPreferences.getInstance().putBoolean(resolveKey("keyUsePushNotiPreview"), Boolean.valueOf(true));
			} else {
				AppPreferences.getInstance().putBoolean(resolveKey("keyUsePushNotiPreview"), Boolean.valueOf(false));
			}
		} else {
			// Removing the key lets getPreferenceBooleanData return the caller's default.
			AppPreferences.getInstance().remove(resolveKey("keyUsePushNotiPreview"));
		}

		return true;
	}
	
	public static boolean getPreferenceBooleanData(String keyName, boolean defVal) {
		if (TextUtils.isEmpty(keyName)) {
			return defVal;
		}

		String resultKeyName = resolveKey(keyName);

		if (TextUtils.isEmpty(resultKeyName)) {
			return defVal;
		}

		return AppPreferences.getInstance().getBoolean(resultKeyName, defVal);
	}
	
	public static String getDeviceToken(Context context) {
		if (TextUtils.isEmpty(deviceToken)) {
			deviceToken = AppPreferences.getInstance().getString(resolveKey("keyPushNotiDeviceToken"), null);
			Logger.d("PushDataManager", "registered deviceToken =" + deviceToken);
		}

		return deviceToken;
	}
	
	/**
	 * Clears quiet-time and preview settings before restarting the push service, so the restart no
	 * longer sees the removed values.
	 */
	public static void reset() {
		PushDataManager.applyEtiquetteSettings(null);
		PushDataManager.applyPreviewSettings(null);
		PushCoreAgent.restartPushService();
	}
	
	/**
	 * An empty UUID removes the stored key, and the cache is still set, so the next getUuid reads
	 * preferences again.
	 */
	public static void setUuid(String uuid) {
		if (!TextUtils.isEmpty(uuid)) {
			AppPreferences.getInstance().putString(resolveKey("keyPushNotiUUID"), uuid);
		} else {
			AppPreferences.getInstance().remove(resolveKey("keyPushNotiUUID"));
		}
		PushDataManager.uuid = uuid;
	}
	
	public static boolean setPreferenceBooleanData(String keyName, boolean value) {
		if (TextUtils.isEmpty(keyName)) {
			Logger.e("PushDataManager", "setPreferenceBooleanData() keyName is null");
			return false;
		}

		String resultKeyName = resolveKey(keyName);

		if (TextUtils.isEmpty(resultKeyName)) {
			Logger.e("PushDataManager", "setPreferenceBooleanData() resultKeyName is null");
			return false;
		}

		// The result reports whether the preference write succeeded.
		return AppPreferences.getInstance().putBoolean(resultKeyName, Boolean.valueOf(value));
	}
	
	/**
	 * Read with the raw key rather than resolveKey, matching saveOldPushPlatform and
	 * clearOldPushPlatform.
	 */
	public static int getOldPushPlatform() {
		return AppPreferences.getInstance().getInt("keyOldPushNotiPlatform", -1);
	}
	
	public static String getUuid(Context context) {
		if (TextUtils.isEmpty(uuid)) {
			uuid = AppPreferences.getInstance().getString(resolveKey("keyPushNotiUUID"), null);
			Logger.d("PushDataManager", "registered UUID =" + uuid);
		}

		return uuid;
	}
	
	public static void clearOldPushPlatform() {
		AppPreferences.getInstance().remove("keyOldPushNotiPlatform");
	}
	
}
