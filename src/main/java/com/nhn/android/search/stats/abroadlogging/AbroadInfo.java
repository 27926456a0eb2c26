/*
 * Snapshot of device and tracking values taken once at construction, read directly by
 * AbroadInfoProcessor when it builds the analyze URL. Telephony and connectivity give the operator
 * prefix and two roaming flags, the default time zone gives its ID, and preferences give stay
 * hours, data usage and the search keyword. Encoder turns the keyword and the zone into
 * percent-encoded query values.
 */
package com.nhn.android.search.stats.abroadlogging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.nhn.android.log.Logger;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.system.DeviceID;

import java.net.URLEncoder;
import java.util.TimeZone;

public class AbroadInfo{
	/**
	 * Inner Class
	 */
	public static class Encoder {
		/**
		 * Converts the UTF-8 bytes to Base64 on one line; on any failure the input comes back
		 * unchanged, and a null input comes back null.
		 */
		public static String encodeBase64(String input) {
			String result = input;
			try {
				byte[] inputByte = {};
				inputByte = input.getBytes("UTF-8");
				result = new String(Base64.encode(inputByte, Base64.NO_WRAP), "UTF-8");
			} catch (Throwable e) {
				Logger.w("AbroadInfo", e.getMessage(), e);
			}
			
			return result;
		}
		/**
		 * After URLEncoder a '+' can only stand for a space, so it becomes %20; '*' is escaped and
		 * '~' left bare. Example: "a b*~" becomes "a+b*%7E", then "a%20b%2A~".
		 */
		public static String encodeUrl(String input) {
			String result = input;
			if(TextUtils.isEmpty(input))
				return "";

			try {
				result = URLEncoder.encode(input, "UTF-8");
				result = result.replace("+", "%20");
				result = result.replace("*", "%2A");
				result = result.replace("%7E", "~");
			} catch (Throwable e) {
				Logger.w("AbroadInfo", e.getMessage(), e);
			}
			
			return result;
		}

	}
	
	int stayHours;
	long dataUsage;    // default byte
	String deviceId;
	String mobileNetworkCode;
	String timeZoneId;
	String searchKeyword;
	String networkRoaming = "";
	String roaming = "";

	public AbroadInfo() {
		Context context = SearchApplication.getAppContext();
		this.deviceId = DeviceID.getUniqueDeviceId(context);

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String networkOperator = telephonyManager.getNetworkOperator();
			// Only the first three characters are kept, and only when the operator string has at
			// least five; otherwise mobileNetworkCode stays null.
			if (networkOperator != null && networkOperator.length() >= 5) {
				this.mobileNetworkCode = networkOperator.substring(0, 3);
			}
			// networkRoaming comes from the telephony service and roaming from the active network;
			// each stays "" when its source is missing.
			networkRoaming = telephonyManager.isNetworkRoaming() ? "Y" : "N";
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connectivityManager != null ) {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork != null) {
				roaming = activeNetwork.isRoaming() ? "Y" : "N";
			}
		}
		
		this.timeZoneId = TimeZone.getDefault().getID();

		// Missing preferences give 0, 0 and "".
		this.stayHours = AppPreferences.getInstance().getInt("stayHours", 0);
		this.dataUsage = AppPreferences.getInstance().getLong("infoDataUsage", 0L);
		this.searchKeyword = AppPreferences.getInstance().getString("infoKeySearchKeyword", "");
	}
	
	/**
	 * Example: keyword "ab" gives Base64 "YWI=", then "YWI%3D"; '+' and '/' in Base64 output are
	 * escaped too, which is what the log compares.
	 */
	public String getEncodedKeyword() {
		String encodeBase64 = Encoder.encodeBase64(searchKeyword);
		String encodeUrl =  Encoder.encodeUrl(encodeBase64);
		
		Logger.d("AbroadInfo", "encodedString = "+encodeBase64+", urlencoding="+ encodeUrl
			+", 64en,url same=" + TextUtils.equals(encodeBase64, encodeUrl));
		return encodeUrl;
	}
	
	public String getEncodedTimeZone() {
		return Encoder.encodeUrl(timeZoneId);
	}
}
