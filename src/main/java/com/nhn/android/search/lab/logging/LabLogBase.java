package com.nhn.android.search.lab.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nhn.android.login.LoginManager;
import com.nhn.android.search.BuildConfig;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.system.DeviceID;

/**
 * Captures the common values once, at construction. Each buildUrl call then produces a full
 * request url from them.
 */
public abstract class LabLogBase {

    String deviceId;                    //di : 사용자 중복 식별값
    String logType;                    //lt : 서비스, 보내는 로그 구분용
    long timestamp;                  //ts : 로그 생성 시간(in milliseconds)
    String appType;                //ot : 앱 구분, A=Android
    String osVersion;                 //ov : 디바이스 os 버전 (SDK_INT)
    int appVersion;                 //avs : 앱 버전

    String loginDigest;                //sad : 로그인 사용자 인증값

    String carrierCode = "";                    //통신사코드 MC: 3자리 mcc(mobile country code)
    String networkType = "";                //NTT : 네트워크 종류 (예: WIFI, HSPA, LTE)
    String networkRoaming = "";            //NRO: 단말기 네트워크 로밍상태 (예: Y/N))
    String roaming = "";                    //RO : roaming

    protected Uri.Builder urlBuilder;

    public LabLogBase(String logType) {
        deviceId = DeviceID.getUniqueDeviceId(SearchApplication.getAppContext());
        this.logType = logType;
        // This is when the log object was created, not when it is sent.
        this.timestamp = System.currentTimeMillis();
        this.appType = "A";
        this.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        this.appVersion = BuildConfig.VERSION_CODE;
        // When the user is logged out, sad is sent as an empty value.
        loginDigest = LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getAGDigest() : "";

        // Any failure while reading telephony or connectivity state leaves the four network fields
        // at "". The log is still built.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) SearchApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String operatorCode = telephonyManager.getNetworkOperator();
                // The operator code starts with the three-digit country code, and only that part
                // is kept: "12345" gives "123". Codes shorter than five characters leave
                // carrierCode empty.
                if (operatorCode != null && operatorCode.length() >= 5) {
                    carrierCode = operatorCode.substring(0, 3);
                }
                networkRoaming = telephonyManager.isNetworkRoaming() ? "Y" : "N";
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) SearchApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (currentNetworkInfo != null && currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (currentNetworkInfo != null && currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile networks send their subtype name. Any other network type, or no
                    // active network, leaves networkType empty.
                    networkType = currentNetworkInfo.getSubtypeName();
                }

                if (currentNetworkInfo != null) {
                    roaming = currentNetworkInfo.isRoaming() ? "Y" : "N";
                }
            }
        }catch (Throwable th){
            // 네트워크 정보를 얻지 못하면 기본값 유지
        }
    }

    /**
     * 로그 출력용 url, 로그인 인증값(sad)은 가림
     */
    static String maskLoginDigest(String url) {
        // Only a sad value that follows ? or & is replaced, so "...&sad=abc&ts=1" becomes
        // "...&sad=***&ts=1". Null is returned as null.
        return url == null ? null : url.replaceAll("([?&]sad=)[^&]*", "$1***");
    }

    private void appendCommonParams() {
        urlBuilder.appendQueryParameter("di", deviceId);// 사용자 중복 식별값
        urlBuilder.appendQueryParameter("lt", logType); // 서비스, 보내는 로그 구분용
        urlBuilder.appendQueryParameter("ts", String.valueOf(timestamp));// 로그 생성 시간(in milliseconds)

        urlBuilder.appendQueryParameter("ot", appType);// 앱 구분, A=Android
        urlBuilder.appendQueryParameter("ov", osVersion);// 디바이스 os 버전 (SDK_INT)
        urlBuilder.appendQueryParameter("avs", String.valueOf(appVersion));// 앱 버전

        urlBuilder.appendQueryParameter("sad", loginDigest);// 로그인 사용자 인증값

        //통신사코드 MC: 3자리 mcc(mobile country code)
        urlBuilder.appendQueryParameter("mc", carrierCode);

        //NTT : 네트워크 종류 (예: WIFI, HSPA, LTE)
        urlBuilder.appendQueryParameter("ntt", networkType);

        //NRO: 단말기 네트워크 로밍상태 (예: Y/N)
        urlBuilder.appendQueryParameter("nro", networkRoaming);
        //RO : roaming
        urlBuilder.appendQueryParameter("ro", roaming);
    }

    public String buildUrl(String endpoint) {
        // Each call starts from a fresh builder, so repeated calls do not duplicate parameters.
        // Common parameters must go in before appendParams() runs, because subclasses append to or
        // rebuild this builder.
        urlBuilder = Uri.parse(endpoint).buildUpon();
        appendCommonParams();
        appendParams();
        return urlBuilder.build().toString();
    }

    public abstract void appendParams();
}
