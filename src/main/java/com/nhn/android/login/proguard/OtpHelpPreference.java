package com.nhn.android.login.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.login.ui.NLoginGlobalOTPHelpActivity;
import com.nhn.android.login.ui.NLoginGlobalOTPViewActivity;
import com.nhn.android.login.ui.registerotp.RegisterOTPStartActivity;

/**
 * Whether the OTP help screen is still to be shown before the OTP screen, and the ways into the
 * OTP screens.
 */
public class OtpHelpPreference {
	private static final String PREF_NAME = "NLoginOtpHelp";
	private static final String KEY_DONT_SHOW = "dont_show_help";

	public static boolean isHelpNeeded(Context context) {
		return !context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_DONT_SHOW, false);
	}

	public static void markDontShowAgain(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_DONT_SHOW, true).commit();
	}

	/**
	 * Opens the OTP screen, with the help over it until the user dismissed the help.
	 */
	public static void startOtpViewActivity(Activity activity) {
		activity.startActivity(new Intent(activity, NLoginGlobalOTPViewActivity.class));
		if (isHelpNeeded(activity)) {
			activity.startActivity(new Intent(activity, NLoginGlobalOTPHelpActivity.class));
		}
	}

	/**
	 * Opens the OTP registration (the configured screen, or the module's own).
	 */
	public static void registerOtp(Context context) {
		Class<?> target = LoginConfig.registerOtpActivity == null ? RegisterOTPStartActivity.class : LoginConfig.registerOtpActivity;
		Intent intent = new Intent(context, target);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
