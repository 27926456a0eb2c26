/*
 * Works out the device's country as a lowercase code. getCountryCode answers at once, from the
 * default time zone when the config asks for time zone only or the zone is set automatically, and
 * otherwise from the mobile network operator; it gives null when the chosen source has no mapping.
 * requestCountry answers later through a Message (what 0, obj the code, possibly null) sent to the
 * static handler, and may go through a location fix and the platform geocoder. The handler is
 * shared: the one requestCountry stored last gets each later result, a pending location answer
 * included, until clearHandler empties it.
 */
package com.nhn.android.search.stats.abroadlogging;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.location.GeoPoint;
import com.nhn.android.search.location.LocationResultListener;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.system.SystemInfo;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CountryFinder {
	static Handler handler;

    static LocationResultListener locationListener = new LocationCountryListener();

    /**
     * Time zone only posts the zone's country, and an automatic zone mapped to "kr" posts "kr"
     * with no location. Any other case, such as a manual zone or an automatic zone mapped to "jp",
     * asks for location when the user prefers it and otherwise posts the fallback.
     */
    public static void requestCountry(Handler h) {
        handler = h;
		
		if (ConfigManager.getInstance().isTimezoneOnly()) {
			String timezoneCountry = getTimezoneCountry();
			postResult(timezoneCountry);
		}
        else if (!isAutoTimeZone() || !TextUtils.equals(getTimezoneCountry(), "kr")) {

            if (isLocationEnabled()) {
                NLocationManager.getInstance(AppHelper.getContext()).requestLocation(locationListener);
            }
            else {
                postResult(getFallbackCountry());
            }

        }
        else {
            postResult("kr");
        }
    }

    public static boolean isKorea() {
        return TextUtils.equals(getCountryCode(), "kr");
    }
	
	private static void postResult(String result) {
		
		// With no handler the result is dropped.
		if (handler != null) {
			Message msg = Message.obtain(handler, 0, result);
			msg.sendToTarget();
		}
	}

    public static boolean isAbroad() {
        String countryCode = getCountryCode();
        // Null means unknown, which counts as neither abroad nor Korea in isKorea.
        if (countryCode == null) {
            return false;
        }
        return !TextUtils.equals(countryCode, "kr");
    }

    public static boolean isNotJapan() {
        return !TextUtils.equals(getCountryCode(), "jp");
    }

	public static String getTimezoneCountry() {

        String timezoneId = TimeZone.getDefault().getID();
        Logger.d("CountryFinder", "timezoneId=" + timezoneId);

		TimezoneCode timezone = TimezoneCode.find(timezoneId);
		// Null when TimezoneCode has no entry for the ID.
		return timezone != null ? timezone.name : null;
	}

    public static String getCountryCode() {

		if (ConfigManager.getInstance().isTimezoneOnly())
			return getTimezoneCountry();

        if (isAutoTimeZone()) {
            return getTimezoneCountry();
        }

        return getMobileNetworkCountry();
    }

    public static String getMobileNetworkCountry() {
        MobileNetworkCode mobileNetworkCode = MobileNetworkCode.find(getNetworkOperator());
        return mobileNetworkCode != null ? mobileNetworkCode.getCountryCode() : null;
    }

    public static String getNetworkOperator() {
        TelephonyManager tm = (TelephonyManager) SearchApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null) ? null : tm.getNetworkOperator();
    }
	
	/**
	 * The setting is read from Settings.Global from API 17 and from Settings.System before. A
	 * missing setting throws, which is caught and read as false, as is any value but 1.
	 */
	public static boolean isAutoTimeZone() {
		Context context = SearchApplication.getAppContext();
		
		try {
			if (SystemInfo.isEqualOrMoreApi17()) {
				int networkProviderTZ = Settings.Global.getInt(
						context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
				if (networkProviderTZ == 1) {
					return true;
				}
			}
			else {
				int networkProviderTZ = Settings.System.getInt(
						context.getContentResolver(), Settings.System.AUTO_TIME_ZONE);
				if (networkProviderTZ == 1)
					return true;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) SearchApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

    public static void clearHandler() {
        handler = null;
    }


    private static String getFallbackCountry() {

        // Same order as getCountryCode without the config check: automatic zone first, else the
        // network operator.
        return isAutoTimeZone() ? getTimezoneCountry() : getMobileNetworkCountry();
    }

    private static boolean isLocationEnabled() {
        return AppPreferences.getInstance().isLocationPreferred();
    }

    /**
     * Answers requestCountry with the country of the found location (platform geocoder), or with
     * the fallback country when there is no location or no answer.
     */
    static class LocationCountryListener implements LocationResultListener {
        @Override
        public void onLocationResult(GeoPoint location) {
            String country = null;
            if (location != null && !location.isEmpty()) {
                try {
                    // One result is asked for, in Locale.US, and the code is lowercased to match
                    // the "kr" and "jp" compares; a geocoder failure or a missing code falls back.
                    List<Address> addresses = new Geocoder(SearchApplication.getAppContext(), Locale.US)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                        country = addresses.get(0).getCountryCode().toLowerCase(Locale.US);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            postResult(country != null ? country : getFallbackCountry());
        }
    }
}
