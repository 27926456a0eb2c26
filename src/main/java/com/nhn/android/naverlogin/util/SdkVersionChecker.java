package com.nhn.android.naverlogin.util;

/**
 * Checks on the version of the OAuth SDK in the client app that opened the sign-in.
 */
public class SdkVersionChecker {
	/** First SDK version whose screens may rotate. */
	private static final int[] ROTATABLE_SINCE = { 4, 0, 0 };

	/**
	 * Screens opened by an SDK older than 4.0.0 stay in portrait; an unknown version does not.
	 */
	public static boolean shouldFixPortrait(String sdkVersion) {
		if (sdkVersion == null || sdkVersion.length() == 0) {
			return false;
		}
		String[] parts = sdkVersion.split("\\.");
		for (int i = 0; i < ROTATABLE_SINCE.length; i++) {
			int value;
			try {
				value = i < parts.length ? Integer.parseInt(parts[i].replaceAll("[^0-9]", "")) : 0;
			} catch (NumberFormatException e) {
				return false;
			}
			if (value != ROTATABLE_SINCE[i]) {
				return value < ROTATABLE_SINCE[i];
			}
		}
		return false;
	}
}
