/*
 * Reads installed package details from the PackageManager and decides whether an app update prompt
 * should appear. shouldShowUpdate combines a server date, an update flag and install state,
 * measured against a "today" that a config value can override for testing.
 */
package com.nhn.android.search.appdownloader2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.ConfigManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppVersionUtil {

	/**
	 * Returns null when the package is not installed or the lookup throws.
	 */
	public static String getInstalledVersionName(String packageName, Context context) {
		String versionName = null;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			// 설치되지 않은 패키지
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
	
	/**
	 * A non-empty appdownload_fake_today config value in yyyyMMdd HH:mm:ss form replaces the
	 * clock; an unparsable one falls back to the real time.
	 */
	private static Date getCurrentDate(){
		String fakeToday = ConfigManager.getInstance().getString("appdownload_fake_today", "");
			Date now = null;
		
			if(TextUtils.isEmpty(fakeToday)){
				now = new Date();
			}else{
				
				try {
					Logger.d("APPDOWNLOADER", "it's fake today : " + fakeToday);
					now = dateFormat.parse(fakeToday);
				} catch (ParseException e) {
					now = new Date();
				}
			}
		
		return now;
	}
	
	/**
	 * 604,800,000 ms, small enough for the int arithmetic done before widening to long.
	 */
	private static final long WEEK_MILLISECOND = 7 * 24 * 60 * 60 * 1000;
	
	/**
	 * True only when isUpdate is Y in any case, the package is absent, and the server date at
	 * midnight is later than now minus 7 days. A server date 6 days ago passes and one 8 days ago
	 * fails. A null argument or an unparsable date gives false.
	 */
	public static boolean shouldShowUpdate(Context c, String serverUpdateDate, String isUpdate, String packageName){
		if(isUpdate == null || serverUpdateDate == null || packageName == null){
			return false;
		}
		Date now = getCurrentDate();
		now.setTime(now.getTime() - WEEK_MILLISECOND);
		boolean isWantUpdate = isUpdate.equalsIgnoreCase("Y") ? true : false;
		boolean alreadyInstall = isPackageInstalled(packageName, c);

		Date serverDate;
		try {
			serverDate = dateFormat.parse(serverUpdateDate + " 00:00:00");
		} catch (ParseException e1) {
			return false;
		}
		
		return isWantUpdate && now.before(serverDate) && !alreadyInstall;
	}
	
	/**
	 * A given minVersionCode takes precedence and must be numeric. An uninstalled package reports
	 * -1, so it fails any minimum of 0 or more. The name check needs an exact case-insensitive
	 * match, not a higher version, and both null gives false.
	 */
	public static boolean isInstalledAtLeast(String packageName, String minVersionCode, String minVersionName, Context context) {
		String versionName = getInstalledVersionName(packageName, context);
		boolean excute = false;
		if (minVersionCode != null) {
			int installVesionCode = getInstalledVersionCode(packageName, context);
			int minCode = Integer.valueOf(minVersionCode);
			excute = installVesionCode >= minCode;
		} else if (minVersionName != null) {
			excute = minVersionName.equalsIgnoreCase(versionName);
		}
		return excute;
	}

	/**
	 * -1 means the package is not installed or the lookup failed.
	 */
	public static int getInstalledVersionCode(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		int versionCode = -1;
		try {
			pi = pm.getPackageInfo(packageName, 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			Logger.d("UpdateCheckUtil", "Not Installed Package");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	
	public static boolean isPackageInstalled(String pkgName, Context context){
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
