/*
 * Static entry points for the fingerprint activity: intent extra keys, a launcher for each of
 * register, authenticate and deregister, each in Activity and Fragment forms, and capability
 * checks. isFidoOperationAvailable checks, in order, API level 23 or higher, fixed root file
 * paths, a secure keyguard and fingerprint hardware, and returns false at the first failure or on
 * any exception. hasEnrolledFingerprints runs those checks first and then asks whether a
 * fingerprint is enrolled; the activity calls it before starting any operation.
 */
package com.naver.android.fido;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.naver.android.fido.data.NaverFidoClientErrorDetailCode;
import com.naver.android.fido.data.NaverFidoErrorDetailCode;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.DeviceInfo;
import com.nhn.android.login.proguard.ErrorReporter;

import java.io.File;

public class NaverFidoManager {
	
	/**
	 * Read back in NaverFidoActivity.readIntentExtras; the launchers below put the mode values
	 * "auth", "reg" or "dereg".
	 */
	public static final String FIDO_INTENT_EXTRA_MODE = "naverfido_mode";
	public static final String FIDO_INTENT_EXTRA_SESSION_KEY = "naverfido_session_key";
	
	public static String getDeviceId (Context context) {
		return DeviceInfo.getUniqueDeviceId(context);
	}

	/**
	 * Determine if fingerprints have been enrolled; false when FIDO operation is not available.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean hasEnrolledFingerprints(Context context) {
		// Returning here keeps FingerprintManager, an API 23 service, from being touched on
		// unsupported devices.
		if( ! isFidoOperationAvailable(context) ) {
			Logger.info("NAVERFIDO|NaverFidoManager", "fido operation not supported");
			return false;
		}
		FingerprintManager manager = context.getSystemService(FingerprintManager.class);
		return manager.hasEnrolledFingerprints();
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isFidoOperationAvailable(final Context context) {
		// sdk23
		// rooting
		// check keyguard secured
		// check fingerprint exists
		try
		{
			// Checked first so the API 23 services used below are never requested on older
			// platforms.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
				Logger.info("NAVERFIDO|NaverFidoManager", "naver fido is working on sdk 23 and above");
				return false;
			}

            if(isRooted()) {
                Logger.info("NAVERFIDO|NaverFidoManager", "device is rooted");
                return false;
            }

			// A null service makes the following call throw; the catch below turns that into a
			// report and a false result.
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if(!km.isKeyguardSecure()) {
				Logger.info("NAVERFIDO|NaverFidoManager", "keygaurd is not secured");
                return false;
            }

			FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
			if(!fingerprintManager.isHardwareDetected()) {
				Logger.info("NAVERFIDO|NaverFidoManager", "finger print HW is not detected");
                return false;
            }
		}
		catch(Exception e)
		{
			// The exception's own message is passed as the report text, so reporting happens even
			// when that message is null.
			ErrorReporter.sendNeloError(context, DeviceInfo.getUserAgent(), ErrorReporter.ErrorGroup.FIDO, NaverFidoErrorDetailCode.UNKNOWN_ERROR, NaverFidoClientErrorDetailCode.FIDO_CLIENT_UNKNOWN_ERROR, e.getMessage(), e );
			return false;
		}
        return true;
    }

	public static void startFidoAuthenticateActivityForResult( Activity activity, String sessionKey, int requestCode ) {
		Intent intent = new Intent( activity, NaverFidoActivity.class );
		intent.putExtra( NaverFidoManager.FIDO_INTENT_EXTRA_MODE, "auth" );
		intent.putExtra( NaverFidoManager.FIDO_INTENT_EXTRA_SESSION_KEY, sessionKey );
		activity.startActivityForResult( intent, requestCode );
	}
	/**
	 * The intent is built from the host activity's application context, so the fragment must be
	 * attached; the result is delivered through the fragment's startActivityForResult.
	 */
	public static void startFidoAuthenticateActivityForResult( Fragment fragment, String sessionKey , int requestCode ) {
        Intent intent = new Intent( fragment.getActivity().getApplicationContext(), NaverFidoActivity.class );
        intent.putExtra( NaverFidoManager.FIDO_INTENT_EXTRA_MODE, "auth" );
        intent.putExtra( NaverFidoManager.FIDO_INTENT_EXTRA_SESSION_KEY, sessionKey );
		fragment.startActivityForResult(intent, requestCode);
	}
	/**
	 * The dereg and reg launchers set no session key extra, so the activity's sessionKey stays
	 * null for them.
	 */
	public static void startFidoDeregisterActivityForResult( Activity activity, int requestCode ) {
		Intent intent = new Intent( activity, NaverFidoActivity.class );
        intent.putExtra( NaverFidoManager.FIDO_INTENT_EXTRA_MODE, "dereg" );
		activity.startActivityForResult( intent, requestCode );
	}
	public static void startFidoDeregisterActivityForResult( Fragment fragment, int requestCode ) {
		Intent intent = new Intent( fragment.getActivity().getApplicationContext(), NaverFidoActivity.class );
        intent.putExtra( NaverFidoManager.FIDO_INTENT_EXTRA_MODE, "dereg" );
		fragment.startActivityForResult(intent, requestCode);
	}
	public static void startFidoRegisterActivityForResult( Activity activity, int requestCode) {
		Intent intent = new Intent( activity, NaverFidoActivity.class );
        intent.putExtra( NaverFidoManager.FIDO_INTENT_EXTRA_MODE, "reg" );
		activity.startActivityForResult( intent, requestCode );
	}
	public static void startFidoRegisterActivityForResult( Fragment fragment , int requestCode ) {
		Intent intent = new Intent( fragment.getActivity().getApplicationContext(), NaverFidoActivity.class );
        intent.putExtra( NaverFidoManager.FIDO_INTENT_EXTRA_MODE, "reg" );
		fragment.startActivityForResult(intent, requestCode);
	}

    /**
     * Tests each fixed path in turn and returns true at the first that exists as a file or
     * directory; false only if none is found.
     */
    private static boolean isRooted() {
        File file;
        // Only these fixed paths are checked, and a match counts if it is a regular file or a directory.
        String file_names[] = { "/system/bin/su",
                       "/system/xbin/su",
                       "/system/app/SuperUser.apk",
                        "/data/data/com.noshufou.android.su"
                      };

        for (String name: file_names) {
            file = new File(name);
            if ((file != null) && file.exists() && (file.isFile() || file.isDirectory())) {
                return true;
            }
        }
        return false;
    }
}
