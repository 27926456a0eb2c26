/*
 * Gathers device and app facts once in the constructor and hands them out through getters; only
 * the OS version and device model are read from Build on each call. A value that cannot be read is
 * left null instead of failing construction.
 */
package com.nhncorp.nstatlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * What the log clients tell the server about this device and app; read once when the factory is
 * made.
 */
public class ClientInfo {

    private final String appName;
    private String appVersion;
    private String deviceId;
    private String resolution;
    private String networkOperatorName;

    public ClientInfo(String appName, Context context) {
        this.appName = appName;
        // A failed package lookup leaves the version null instead of aborting construction.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            appVersion = null;
        }
        deviceId = hashedAndroidId(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size of the current display, width first, for example "1080x1920".
        resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, the operator name stays null.
        if (telephony != null) {
            networkOperatorName = telephony.getNetworkOperatorName();
        }
    }

    /**
     * MD5 of ANDROID_ID in hex, or null when the device has none.
     */
    private static String hashedAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Signum 1 makes the digest a positive number, and toString(16) drops leading zeros,
            // so the hex string can be shorter than 32 characters.
            return new BigInteger(1, md5.digest(id.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getResolution() {
        return resolution;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
