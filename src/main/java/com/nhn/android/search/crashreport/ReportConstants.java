/*
 * Holds the restore enums and static helpers that gather device and app details for crash reports:
 * build fingerprint, VM version, default web user agent, app version name and Play services
 * status. The fingerprint, VM version and app version helpers catch failures and return an empty
 * string.
 */
package com.nhn.android.search.crashreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONObject;

public class ReportConstants {
	
	public enum RestoreTargetDevice{
		SEC,
		LG,
		PAN,
		OTHER,
		/**
		 * ALL is the only target under which NativeCrashHandler.restoreProcess reopens the saved
		 * page.
		 */
		ALL
	};
	
	public enum Mode{
		NORMAL,
		RESTORE
	};
	
	public static String getBuildFingerprint() {
		String fingerprint = "";
		try {
			fingerprint = Build.FINGERPRINT;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return fingerprint;
	}

	public static String getVmVersion() {
		String vmVersion = "";
		try {
			vmVersion = System.getProperty("java.vm.version");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return vmVersion;
	}
	
	private static String userAgent;
	public static void initUserAgent(final Context context) {
		
		try {
			// WebSettings.getDefaultUserAgent needs API 17 (JELLY_BEAN_MR1), so older devices
			// cache null. A thrown error keeps the previous value.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} else {
				userAgent = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}
	
	public static void init(Context context) {
		initUserAgent(context);
	}

	public static String getUserAgent(final Context context) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Fills the cache when init was never called or an earlier attempt left it empty;
			// below API 17 the null cache is returned as it is.
			if (TextUtils.isEmpty(userAgent)) {
				initUserAgent(context);
			}
		}
		return ReportConstants.userAgent;
	}
	
	public static String getAppVersionName(Context context){
		
		try{
			if(context == null)
				return "";
			
			android.content.pm.PackageManager manager;
			android.content.pm.PackageInfo info;

			manager = context.getPackageManager();
			info = manager.getPackageInfo(
					context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
		
			return info.versionName;
			
		}catch(RuntimeException re) {
		}catch(Exception e) {
		}

		return "";
	}
	
	public static String getPlayServicesInfo(Context context){
		
		String info = "";
		
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		String statusString =  GoogleApiAvailability.getInstance().getErrorString(status);
		
		String playServicesVersion = "";
		try {
		    // The installed versionCode becomes the version text, so 12345 becomes "12345"; if the
		    // package is not installed the text is NOT_FOUND.
		    PackageInfo packageInfo = context.getPackageManager()
		            .getPackageInfo("com.google.android.gms",
		                    0);
		    // Here is the actual google play services version
		    playServicesVersion += packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException nnfe) {
		    playServicesVersion = "NOT_FOUND";
		}
		
		try {
			JSONObject envInfo = new JSONObject(); 
			envInfo.put("status", statusString);
			
			// version
			envInfo.put("version", playServicesVersion);

			// Output has the form {"status":...,"version":...}, and a JSON failure leaves the
			// empty string.
			info = envInfo.toString();
		}
		catch(Throwable t){
			t.printStackTrace();
		}
		
		return info;
	}

	
}
