/*
 * Captures device and network state once at construction, and toJson serializes it into a
 * JsonObject with short keys. The constructor reads the telephony operator and roaming, the active
 * connection type, signal strength from StatsManager, locale language, time zone and
 * CountryFinder's auto-time-zone flag. A field stays null when its source is unavailable, and
 * toJson turns null or empty values into empty strings.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.nhn.android.search.BuildConfig;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.stats.abroadlogging.CountryFinder;
import com.nhn.android.system.DeviceID;

import java.util.TimeZone;

public class NetworkInfoCollector {
	String deviceId;
	String mobileCountryCode = null;
	String mobileNetworkCode = null;
	String networkType = null;
	String language = null;
	String timeZone = null;
	String signalStrength = null;
	String mobileRoaming = null;
	String wifiRoaming = null;
	String appVersion = null;
	String osType = null;
    String abroad = null;

	public NetworkInfoCollector() {
		Context context = SearchApplication.getAppContext();

		this.deviceId = DeviceID.getUniqueDeviceId(context);
		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			// The operator code is the country code followed by the network code. "45005" gives mc
			// "450" and mn "05", and codes shorter than five characters leave both null.
			String code = telephony.getNetworkOperator();
			if (code != null && code.length() >= 5) {
				mobileCountryCode = code.substring(0, 3);
				mobileNetworkCode = code.substring(3);
			}
			this.mobileRoaming = (telephony.isNetworkRoaming()) ? "Y" : "N";
		}
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// The type is "WIFI" for Wi-Fi and the subtype name, such as "LTE", for mobile. It stays
		// null for other types or when there is no connection.
		if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			networkType = "WIFI";
		} else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			networkType = activeNetwork.getSubtypeName();
		}
		if (activeNetwork != null) {
			// Reads the active network's roaming flag whatever its type. It is sent under "ro".
			this.wifiRoaming = (activeNetwork.isRoaming()) ? "Y" : "N";
		}
		signalStrength = String.valueOf(StatsManager.getInstance().getSignalStrength());

		// The language is a three-letter ISO code, for example "eng".
		language = context.getResources().getConfiguration().locale.getISO3Language();
		timeZone = TimeZone.getDefault().getID();

        // "Y" when CountryFinder reports automatic time zone, otherwise "N".
        abroad = CountryFinder.isAutoTimeZone() ? "Y" : "N";
		osType = "A";
		appVersion = String.valueOf(BuildConfig.VERSION_CODE);
	}

	private String emptyIfNull(String value) {
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		return value;
	}

	public JsonObject toJson() {
		JsonObject result = new JsonObject();
		try {
			result.addProperty("di", emptyIfNull(deviceId));
			result.addProperty("mc", emptyIfNull(mobileCountryCode));
			result.addProperty("mn", emptyIfNull(mobileNetworkCode));
			result.addProperty("nt", emptyIfNull(networkType));
			result.addProperty("dbm", emptyIfNull(signalStrength));
			result.addProperty("lgg", emptyIfNull(language));
			result.addProperty("tz", emptyIfNull(timeZone));
			result.addProperty("avs", emptyIfNull(appVersion));
			result.addProperty("ro", emptyIfNull(wifiRoaming));
			result.addProperty("ot", emptyIfNull(osType));
            result.addProperty("tza", emptyIfNull(abroad));
		} catch (Throwable t) {
			t.printStackTrace();
			result = null;
		}

		return result;
	}
}
