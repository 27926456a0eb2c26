/*
 * Gathers device, locale, app and time facts as strings or flags: user-agent strings, timestamps,
 * a locale tag, an IP address, package checks and hashed or derived device identifiers. Every
 * method is static and the class keeps no fields. Most methods read Build values, the
 * PackageManager or the TelephonyManager through the given Context, and many swallow exceptions
 * and return a fixed fallback. getCorrectedTimestamp alone reads stored state, the server and
 * device times held in the login result of LoginPreferenceManager. The device-id methods pick
 * their source by API level.
 */
package com.nhn.android.login.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.LoginPreferenceManager;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceAppInfo{

	
	/**
	 * Returns epoch seconds shifted by the offset stored in the login result. When both stored
	 * timestamps are present and the stored device time is within 120 seconds of now, the result
	 * is now - device + server. For device 1000, server 1030 and now 1050, the gap is 50, giving
	 * 1080. Otherwise, or if a value fails to parse, plain device seconds are returned.
	 */
	public static String getCorrectedTimestamp(Context context){
		String serverTimeStamp = new LoginPreferenceManager(context).getLoginResult().mLoginResultInfo.mServerTimestamp;
		String deviceTimeStamp = new LoginPreferenceManager(context).getLoginResult().mLoginResultInfo.mDeviceTimestamp;
		String correctedTimestamp = null;
		
		long now = System.currentTimeMillis()/1000L;
		try {
			if(!TextUtils.isEmpty(serverTimeStamp) && !TextUtils.isEmpty(deviceTimeStamp)){
				long deviceGap = Math.abs(Long.parseLong(deviceTimeStamp) - now);
				if(deviceGap < 120L) now = ((now - Long.parseLong(deviceTimeStamp)) + Long.parseLong(serverTimeStamp)); 
			}
		} catch (Exception e) {}
		
		correctedTimestamp = Long.toString(now);
		return correctedTimestamp; 
	}
	/**
	 * Epoch time in whole seconds, truncated by the integer division.
	 */
	public static long getTimestamp(){
		long timestamp = 0;
		try {
			timestamp = System.currentTimeMillis()/1000L;
		} catch (Exception e) {}
		
		return timestamp;
	}  
	/**
	 * Same value as getTimestamp, as a decimal string.
	 */
	public static String getStrTimestamp(){
		String timestamp = "0";
		try {
			timestamp = String.valueOf(System.currentTimeMillis()/1000L);
		} catch (Exception e) {}
		
		return timestamp;
	}  
	/**
	 * Uses Locale.toString unless URL-encoding it as UTF-8 changes it, which happens when it holds
	 * characters such as '#'. A tag like sr_RS_#Latn then falls back to language_country, giving
	 * sr_RS. An empty tag, or an exception before any tag is read, leaves ko_KR.
	 */
	public static String getLocaleString(Context context){
		String localeStr = "ko_KR";
		try {
			Configuration config = context.getResources().getConfiguration();
			Locale l = config.locale;
			localeStr = l.toString();
			if(TextUtils.isEmpty(localeStr))
				localeStr = "ko_KR";
			else if( ! (localeStr.equalsIgnoreCase(URLEncoder.encode(localeStr, "utf-8"))) )
				localeStr =l.getLanguage()+"_"+l.getCountry();
		} catch (Exception e) {}
		
		return localeStr;
	}  
	public static String getPlatform(){
		return "Android "+Build.VERSION.RELEASE;
	}
	
	/**
	 * Starts with Android/release Model/model. When package info loads, it appends
	 * package/versionName(versionCode,uid:uid), with ,appId:description inside the parentheses if
	 * the app has a description, followed by the fixed module tag. Whitespace is stripped inside
	 * each part, so the only spaces left are the separators. On any failure only the first two
	 * parts are returned.
	 */
	public static String getUserAgent(Context context){
		String userAgent = null;
		String apiOS = "Android/"+Build.VERSION.RELEASE;
		apiOS = apiOS.replaceAll("\\s", "");
		String modelString = "Model/"+Build.MODEL;
		modelString = modelString.replaceAll("\\s", "");
		userAgent = apiOS + " " + modelString;
		
		try {
			PackageManager manager = context.getPackageManager();
			String packageName = context.getPackageName() ;
			PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA | PackageManager.GET_GIDS);

			String payload = "";

			if(info.applicationInfo.loadDescription(manager) != null){
				payload = ",appId:"+info.applicationInfo.loadDescription(manager);
			}

			String clientInfoAppName = String.format("%s/%s(%d,uid:%d%s)", packageName, info.versionName, info.versionCode, info.applicationInfo.uid, payload);
			clientInfoAppName = clientInfoAppName.replaceAll("\\s", "");

			//buid version
			String appBuild = "LoginMod/6.1.11";
			appBuild = appBuild.replaceAll("\\s", "");

			userAgent = userAgent+ " " + clientInfoAppName+" "+appBuild;
		} catch (NameNotFoundException e) {
			Logger.error("DeviceAppInfo", "app not installed");
			Logger.logException(e);
		}catch (Exception e) {
			Logger.logException(e);
		}
		return userAgent;
	}
	
	/**
	 * True for any language code beginning with ko; the country is ignored.
	 */
	public static boolean isKorean(Context context){
		Locale l = context.getResources().getConfiguration().locale; 
		String language = l.getLanguage();
		if(language.startsWith("ko"))
			return true;
		return false;
	}
	
	/**
	 * Returns a fixed string rather than a value read from the device.
	 */
	public static String getPushDeviceId(){
		return "gcm_device_id";
	}
	
	/**
	 * Returns the first non-loopback address found while walking the interfaces in enumeration
	 * order, which may be IPv4 or IPv6. With none found, or on any exception, it returns
	 * 127.0.0.1.
	 */
	public static String getDeviceIP() {
		String ret = "127.0.0.1";
		try {
			Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();

			while (enumeration.hasMoreElements()) {
				NetworkInterface networkInterface = enumeration.nextElement();

				Enumeration<InetAddress> enumberationIp = networkInterface.getInetAddresses();

				while (enumberationIp.hasMoreElements()) {
					InetAddress inetAddress = enumberationIp.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						ret = inetAddress.getHostAddress().toString();
						return ret;
					}
				}
			}
		} catch (SocketException ex) {
			Logger.error("DeviceAppInfo", ex.toString());
		} catch(Exception ex) {
			Logger.error("DeviceAppInfo", ex.toString());
		}

		return ret;
	}

	/**
	 * Build.MODEL with all whitespace removed, matching the model part of the user-agent strings.
	 */
	public static String getDeviceModel(){
		String deviceModel = null;
		deviceModel = android.os.Build.MODEL;
		deviceModel = deviceModel.replaceAll("\\s", "");
		return deviceModel;
	}
	/**
	 * Reads the telephony device id directly, without the null fallback that getHashedDeviceId
	 * applies.
	 */
	public static String getImei(Context context){
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
		
	}
	
	/**
	 * Returns the label of the calling app's own package, falling back to a fixed name when the
	 * package cannot be found.
	 */
	public static String getApplicationName(Context context){
		
        ApplicationInfo applicationInfo;
        PackageManager packageManager = context.getPackageManager();
        String applicationName = "NAVER";
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            applicationName = (String)packageManager.getApplicationLabel(applicationInfo);
        } catch (final NameNotFoundException e) {
        	e.printStackTrace();
        }
 
        return applicationName;
	}
	
	private static boolean hasActivityForAction(Context context, String actionExtra) {
		boolean ret = false;
		try {
			// resolve the intent filter first, then check that the handler belongs to this package
			Intent intent = new Intent(actionExtra);
			PackageManager manager = context.getPackageManager();
			List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
			String packageName = context.getPackageName();
			for (ResolveInfo info : infos) {
				if (LoginConfig.debugMode) Logger.debug("DeviceAppInfo","package name:" + info.activityInfo.packageName + ", " + info.activityInfo.name);
				if (packageName.equals(info.activityInfo.packageName)) {
					ret = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Concatenates packageName and the optional code, keeping at most the first 40 characters. A
	 * 35-character package with an 8-character code gives 43 characters, cut to 40. A null
	 * packageName throws from the StringBuilder constructor.
	 */
	public static String getUniqueAppId(String packageName, String serviceProviderCode){
		StringBuilder src = new StringBuilder(packageName);
		if(serviceProviderCode != null) src.append(serviceProviderCode);
		String singedValue = src.toString();
		if(src.length() > 40) singedValue = (String) src.subSequence(0, 40);
		return singedValue;
	}
	
	/**
	 * Checks whether this app itself declares a handler for the first OAuth login action.
	 */
	public static boolean isOAuthIntentEnabled(Context context) {
		return hasActivityForAction(context, "com.nhn.android.search.action.OAUTH2_LOGIN");
	}
	/**
	 * Same check for the second OAuth login action string.
	 */
	public static boolean isOAuth2ndIntentEnabled(Context context) {
		return hasActivityForAction(context, "com.naver.android.action.OAUTH2_LOGIN");
	}
	
	
	/**
	 * True only when the running app's package equals the one fixed package name.
	 */
	public static boolean isNaverApp(Context context) {
		String packageName = context.getPackageName();
		return "com.nhn.android.search".equals(packageName);
	}
	
	
	/**
	 * Formats nApps(Android release; model; name; version), where name is the package name with
	 * the fixed com.nhn.android. prefix removed and version is versionName. For package
	 * com.nhn.android.foo at version 1.0 on model ModelX under Android 9, this gives nApps(Android
	 * 9; ModelX; foo; 1.0). If package info fails, name and version stay unknown.
	 */
	public static String getUserAgentForNNB(Context context){
		
		String apiOS = "Android "+Build.VERSION.RELEASE;
		String modelString = Build.MODEL;
		modelString = modelString.replaceAll("\\s", "");
		
		String userAgent = "unknown";
		String version = "unknown";
		try {
			PackageManager manager = context.getPackageManager();
			String packageName = context.getPackageName() ;
			PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA | PackageManager.GET_GIDS);
			userAgent = packageName.replace("com.nhn.android.", "");
			version = info.versionName;
		} catch (NameNotFoundException e) {
			Logger.error("DeviceAppInfo", "app not installed");
			Logger.logException(e);
		}catch (Exception e) {
			Logger.logException(e);
		}
		userAgent = String.format("nApps(%s; %s; %s; %s)", apiOS, modelString, userAgent, version);
		return userAgent;
	}
	
	/**
	 * On API 23 and later it returns the MD5 of ANDROID_ID, or 00000000. Earlier versions hash the
	 * telephony id, fall back to ANDROID_ID, and may return null.
	 */
	public static String getUniqueDeviceIdAceClient(Context context) {
		String id = null;
		
		if( Build.VERSION.SDK_INT >=Build.VERSION_CODES.M ) {
			id = DeviceAppInfo.getHashedAndroidId(context);
		} else
			id = DeviceAppInfo.getHashedDeviceId(context);
		
		return id;
	}
	
	/**
	 * Uses the same API split, but before API 23 the value is the UUID from getDeviceUuid, so this
	 * method and getUniqueDeviceIdAceClient can differ on older devices.
	 */
	public static String getUniqueDeviceId(Context context) {
		String id = null;
		
		if( Build.VERSION.SDK_INT >=Build.VERSION_CODES.M ) {
			id = DeviceAppInfo.getHashedAndroidId(context);
		} else
			id = DeviceAppInfo.getDeviceUuid(context);
		
		return id;
	}
	
	/**
	 * Prefers the telephony device id, falls back to ANDROID_ID while rejecting two fixed values,
	 * then hashes with MD5. BigInteger.toString(16) drops leading zeros, so the hex can be shorter
	 * than 32 characters. Returns null when no id is available.
	 */
	private static String getHashedDeviceId(Context context) {
		String id = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		id = telephonyManager.getDeviceId();
		
		if(id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if("000000000000000".equals(id) || "9774d56d682e549c".equals(id))
				id = null;
		}
		
		if(id != null) {
			try {
				byte[] input = id.getBytes();
				final MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(input, 0, id.length());
				id = new BigInteger(1, md5.digest()).toString(16);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		
		return id;
	}
	
	/**
	 * Returns the MD5 hex of ANDROID_ID, dropping leading zeros as getHashedDeviceId does; a null
	 * ANDROID_ID yields 00000000. If MD5 is unavailable, the raw ANDROID_ID is returned.
	 */
	private static String getHashedAndroidId(Context context) {
		String id = null;
		
		id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if(id != null) {
			try {
				byte[] input = id.getBytes();
				final MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(input, 0, id.length());
				id = new BigInteger(1, md5.digest()).toString(16);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		
		if(id == null) id = "00000000";
		
		return id;
	}
	
	/**
	 * Builds a UUID from the device id and the SIM serial number.
	 */
	private static String getDeviceUuid(final Context context) {
		
		String deviceId;
		
		// Without a context, the build fingerprint is returned in place of a UUID.
		if (context == null) {
			deviceId = Build.FINGERPRINT;
		} else {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Prefixing with an empty string turns a null id or serial into the text null, so
			// hashCode is never called on null.
			String tmDevice = "" + tm.getDeviceId();
			String tmSerial = "" + tm.getSimSerialNumber();

			// The high half is the device hash sign-extended to 64 bits. The low half holds that
			// hash in its upper 32 bits, OR'd with the serial hash. The serial hash is an int and
			// is also sign-extended, so a negative serial hash sets all of the upper 32 bits.
			UUID deviceUuid = new UUID(tmDevice.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			
			deviceId =  deviceUuid.toString();
		}
		
		if(deviceId == null || deviceId.length() == 0) {
			deviceId = "00000000";
		}
		return deviceId;
	}

	/**
	 * Counts a package as present only if it has a launch intent, so an installed package with no
	 * launcher activity reports false; exceptions also give false.
	 */
	public static boolean isAppExist(Context context, String packageName) {
		boolean ret = false;
		try {
			if (context.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
				Logger.info("DeviceAppInfo", packageName +" is not installed.");
				ret = false;
			} else {
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
}
