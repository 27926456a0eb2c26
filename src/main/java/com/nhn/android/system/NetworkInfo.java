/*
 * Answers questions about the current connection through ConnectivityManager, TelephonyManager,
 * WifiManager and system settings. Each method looks up the service on every call and returns a
 * neutral value ("NONE", "UNKNOWN", -1, null or an empty CarrierInfo) when the service or the
 * active network is missing; getActive is the shared path for the link checks.
 */
package com.nhn.android.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nhn.android.baseapi.DefaultAppContext;

/**
 * Facts about the device's network: link type, carrier, Wi-Fi details.
 */
public class NetworkInfo {

    /**
     * The mobile carrier's name and whether the device is roaming.
     */
    public static class CarrierInfo {
        public String carrierName;
        public boolean isRoaming;
    }

    @SuppressWarnings("deprecation")
    static android.net.NetworkInfo getActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null either when the connectivity service is unavailable or when no network is active.
        return (cm != null) ? cm.getActiveNetworkInfo() : null;
    }

    public static CarrierInfo getCarrierInfo(Context context) {
        CarrierInfo info = new CarrierInfo();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without telephony the carrier name stays null and roaming stays false.
        if (tm != null) {
            info.carrierName = tm.getNetworkOperatorName();
            info.isRoaming = tm.isNetworkRoaming();
        }
        return info;
    }

    public static boolean isAirplainMode(Context context) {
        // Reads the setting with a default of 0, so a missing value counts as not in airplane
        // mode.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * "WIFI", "MOBILE", another link type name, or "NONE" without a connection.
     */
    @SuppressWarnings("deprecation")
    public static String getConnectedNetwork(Context context) {
        android.net.NetworkInfo info = getActive(context);
        // An active but not yet connected network counts as no connection.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Other link types return the system's type name, such as "ETHERNET" for a wired
                // link.
                return info.getTypeName();
        }
    }

    /**
     * 0 on an unmetered link, 1 on a metered one, -1 without a connection.
     */
    public static int isMeteredNetwork() {
        // Takes its context from DefaultAppContext instead of a parameter.
        Context context = DefaultAppContext.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checking the active network first separates "no connection" (-1) from an unmetered one
        // (0).
        if (cm == null || getActive(context) == null) {
            return -1;
        }
        return cm.isActiveNetworkMetered() ? 1 : 0;
    }

    /**
     * Generation of the mobile network: "2G", "3G", "4G" or "UNKNOWN".
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkClass() {
        android.net.NetworkInfo info = getActive(DefaultAppContext.getContext());
        if (info == null) {
            return "UNKNOWN";
        }
        // Buckets the active network's subtype; a subtype not listed, including one of a newer
        // generation, returns "UNKNOWN".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getWifiAPName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wm != null) ? wm.getConnectionInfo() : null;
        // Returns the SSID as WifiInfo reports it, or null when the Wi-Fi service or its
        // connection info is missing.
        return (info != null) ? info.getSSID() : null;
    }

    @SuppressWarnings("deprecation")
    public static DhcpInfo getDhcpInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Null when the Wi-Fi service cannot be obtained; otherwise the DHCP details of the
        // current Wi-Fi link.
        return (wm != null) ? wm.getDhcpInfo() : null;
    }

    @SuppressWarnings("deprecation")
    public static String getWIFIMacAdddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wm != null) ? wm.getConnectionInfo() : null;
        return (info != null) ? info.getMacAddress() : null;
    }
}
