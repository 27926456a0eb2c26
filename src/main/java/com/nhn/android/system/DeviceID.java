/*
 * Produces a device identifier for reports: getDeviceId picks a raw id according to the OS
 * version, and getUniqueDeviceId turns that id into an MD5 hex string.
 */
package com.nhn.android.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Unique ID 생성 클래스
 */
public class DeviceID {

    /**
     * Unique Device Id를 생성한다. (MD5)
     */
    public static String getUniqueDeviceId(Context context) {
        // Returns null when there is no raw id. BigInteger drops leading zeros, so the hex string
        // can be shorter than 32 characters; if MD5 is unavailable, the raw id is returned
        // unchanged.
        String deviceId = getDeviceId(context);
        if (deviceId == null) {
            return null;
        }

        String digestDeviceId = deviceId;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(deviceId.getBytes(), 0, deviceId.length());
            byte[] digest = md5.digest();
            BigInteger bi = new BigInteger(1, digest);
            digestDeviceId = bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return digestDeviceId;
    }

    /**
     * ANDROID_ID/IMEI를 가져온다.
     */
    public static String getDeviceId(Context context) {
        // From API 23, only ANDROID_ID is used and it is not filtered. Below API 23 the telephony
        // device id comes first and ANDROID_ID is the fallback, which becomes null when it equals
        // either listed value.
        String deviceId = null;

        // OS Ver에 따른 호출
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OS 6.0 이상
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            // OS 6.0 미만
            // IMEI를 가져온다.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();

            // IMEI를 가져오지 못한 경우 ANDROID_ID를 가져온다.
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // 유효하지 않은 것으로 알려진 ID는 사용하지 않는다.
                if ("000000000000000".equals(deviceId)
                    || "9774d56d682e549c".equals(deviceId)) {
                    deviceId = null;
                }
            }
        }

        return deviceId;
    }
}
