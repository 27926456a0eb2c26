/*
 * Builds the request parameters for the push-settings calls. Each create method copies its
 * arguments into a JSONObject, serializes and URL-encodes it, and wraps it as the only value of a
 * RequestParam named after the config kind: userNotiConfig, categoryGroupConfig,
 * etiquetteTimeConfig, preferencesConfig or deviceToken. A string argument that is null or empty
 * is written as "", so every key is present in every payload, while numeric arguments are written
 * as JSON numbers. The RequestParam is shaped for PushServiceBaseConnector.openWithParam, which
 * appends its encode() output to the request URL. getDeviceInfoJson separately returns a
 * URL-encoded JSON description of the handset and network operator.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nhn.android.log.Logger;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushConfigRequestBuilder {

    /**
     * Tag for every debug log written by the create methods.
     */
    private static String logTag = "ConfigDataSet";

    /**
     * JSON key names for the payloads. Each create method uses a subset of them, and the outer
     * request parameter names come from the same set.
     */
    private static String keyAppKey = "appKey";
    private static String keyAppId = "appId";
    private static String keyDeviceType = "deviceType";
    private static String keyDeviceId = "deviceId";
    private static String keyDuId = "duId";
    public static String deviceInfoKey = "deviceInfo";

    // category config
    private static String keyGroupId = "groupId";
    private static String keyAllowYn = "allowYn";

    // etiquette time config
    private static String keyStartTime = "startTime";
    private static String keyEndTime = "endTime";
    private static String keyUseYn = "useYn";

    // pref config
    private static String keyPreviewYn = "previewYn";

    // device token
    private static String keyUserId = "userId";
    private static String keyAppVersion = "appVersion";

    private static String keyUseFlag = "useFlag";

    private static String keyDeviceToken = "deviceToken";
    private static String keyCategoryGroupConfig = "categoryGroupConfig";
    private static String keyEtiquetteTimeConfig = "etiquetteTimeConfig";

    private static String keyPreferencesConfig = "preferencesConfig";
    private static String keyUserNotiConfig = "userNotiConfig";

    /**
     * Produces a userNotiConfig parameter from userId and useFlag. For example, (null, "Y") yields
     * the JSON {"userId":"","useFlag":"Y"} in URL-encoded form.
     */
    public static PushServiceBaseConnector.RequestParam createUserNotiConfigParam(String userId, String useFlag) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (TextUtils.isEmpty(userId)) {
            jsonObject.put(keyUserId, "");
        } else {
            jsonObject.put(keyUserId, userId);
        }
        if (TextUtils.isEmpty(useFlag)) {
            jsonObject.put(keyUseFlag, "");
        } else {
            jsonObject.put(keyUseFlag, useFlag);
        }

        PushServiceBaseConnector.RequestParam param = new PushServiceBaseConnector.RequestParam();
        // The JSON must be URL-encoded here because RequestParam.encode joins names and values
        // verbatim into the query string.
        param.addParam(keyUserNotiConfig, URLEncoder.encode(jsonObject.toString()));
        Logger.d(logTag, "PreferencesConfig jsonObject : " + jsonObject);

        return param;
    }

    /**
     * groupId is written as a JSON number, unlike the string arguments, which go through the
     * null-or-empty-to-"" rule.
     */
    public static PushServiceBaseConnector.RequestParam createCategoryGroupParam(String appKey, String appId, int groupId, String allowYn, String duId) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (TextUtils.isEmpty(appKey)) {
            jsonObject.put(keyAppKey, "");
        } else {
            jsonObject.put(keyAppKey, appKey);
        }
        if (TextUtils.isEmpty(appId)) {
            jsonObject.put(keyAppId, "");
        } else {
            jsonObject.put(keyAppId, appId);
        }

        jsonObject.put(keyGroupId, groupId);

        if (TextUtils.isEmpty(allowYn)) {
            jsonObject.put(keyAllowYn, "");
        } else {
            jsonObject.put(keyAllowYn, allowYn);
        }

        if (TextUtils.isEmpty(duId)) {
            jsonObject.put(keyDuId, "");
        } else {
            jsonObject.put(keyDuId, duId);
        }

        PushServiceBaseConnector.RequestParam param = new PushServiceBaseConnector.RequestParam();
        // Encoding turns JSON punctuation into percent escapes. For example, {"groupId":3} becomes
        // %7B%22groupId%22%3A3%7D, so braces, quotes and colons never reach the query string raw.
        param.addParam(keyCategoryGroupConfig, URLEncoder.encode(jsonObject.toString()));
        Logger.d(logTag, "CategoryGroupConfig jsonObject : " + jsonObject);

        return param;
    }

    /**
     * startTime and endTime are passed through unchanged as JSON numbers. No range or ordering
     * between them is checked, and 0 is sent as is, although PushEtiquetteTimeConfig.isValid
     * treats 0 as unset.
     */
    public static PushServiceBaseConnector.RequestParam createEtiquetteTimeParam(String appKey, String appId, long startTime, long endTime, String useYn, String duId) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        if (TextUtils.isEmpty(appKey)) {
            jsonObject.put(keyAppKey, "");
        } else {
            jsonObject.put(keyAppKey, appKey);
        }
        if (TextUtils.isEmpty(appId)) {
            jsonObject.put(keyAppId, "");
        } else {
            jsonObject.put(keyAppId, appId);
        }

        jsonObject.put(keyStartTime, startTime);
        jsonObject.put(keyEndTime, endTime);

        if (TextUtils.isEmpty(useYn)) {
            jsonObject.put(keyUseYn, "");
        } else {
            jsonObject.put(keyUseYn, useYn);
        }

        if (TextUtils.isEmpty(duId)) {
            jsonObject.put(keyDuId, "");
        } else {
            jsonObject.put(keyDuId, duId);
        }

        PushServiceBaseConnector.RequestParam param = new PushServiceBaseConnector.RequestParam();
        param.addParam(keyEtiquetteTimeConfig, URLEncoder.encode(jsonObject.toString()));

        Logger.d(logTag, "EtiquetteTimeConfig jsonObject : " + jsonObject);
        return param;
    }

    /**
     * previewYn is sent under the key previewYn, the same column name that
     * PushPreferencesConfig.loadFromRow reads back into its useYn field.
     */
    public static PushServiceBaseConnector.RequestParam createPreferencesConfigParam(String appKey, String appId, String previewYn, String duId) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (TextUtils.isEmpty(appKey)) {
            jsonObject.put(keyAppKey, "");
        } else {
            jsonObject.put(keyAppKey, appKey);
        }
        if (TextUtils.isEmpty(appId)) {
            jsonObject.put(keyAppId, "");
        } else {
            jsonObject.put(keyAppId, appId);
        }

        if (TextUtils.isEmpty(previewYn)) {
            jsonObject.put(keyPreviewYn, "");
        } else {
            jsonObject.put(keyPreviewYn, previewYn);
        }

        if (TextUtils.isEmpty(duId)) {
            jsonObject.put(keyDuId, "");
        } else {
            jsonObject.put(keyDuId, duId);
        }

        PushServiceBaseConnector.RequestParam param = new PushServiceBaseConnector.RequestParam();
        param.addParam(keyPreferencesConfig, URLEncoder.encode(jsonObject.toString()));

        Logger.d(logTag, "PreferencesConfig jsonObject : " + jsonObject);

        return param;
    }

    /**
     * All seven string arguments follow the same null-or-empty-to-"" rule, and appVersion also
     * gets the placeholder check below.
     */
    public static PushServiceBaseConnector.RequestParam createDeviceTokenParam(String appKey, String appId, String deviceType, String deviceId, String duId, String userId,
                                                      String appVersion) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (TextUtils.isEmpty(userId)) {
            jsonObject.put(keyUserId, "");
        } else {
            jsonObject.put(keyUserId, userId);
        }

        if (TextUtils.isEmpty(appKey)) {
            jsonObject.put(keyAppKey, "");
        } else {
            jsonObject.put(keyAppKey, appKey);
        }
        if (TextUtils.isEmpty(appId)) {
            jsonObject.put(keyAppId, "");
        } else {
            jsonObject.put(keyAppId, appId);
        }

        if (TextUtils.isEmpty(deviceType)) {
            jsonObject.put(keyDeviceType, "");
        } else {
            jsonObject.put(keyDeviceType, deviceType);
        }

        if (TextUtils.isEmpty(deviceId)) {
            jsonObject.put(keyDeviceId, "");
        } else {
            jsonObject.put(keyDeviceId, deviceId);
        }

        if (TextUtils.isEmpty(duId)) {
            jsonObject.put(keyDuId, "");
        } else {
            jsonObject.put(keyDuId, duId);
        }

        if (TextUtils.isEmpty(appVersion)) {
            jsonObject.put(keyAppVersion, "");
        } else {
            // "x.x" is what PushServiceBaseConnector.getAppVersion returns when the package lookup
            // fails. The match ignores case, and that placeholder is sent as "4.8.0" instead. A
            // null or empty appVersion never reaches this check and is sent as "".
            if ("x.x".equalsIgnoreCase(appVersion)) {
                appVersion = "4.8.0";
            }
            jsonObject.put(keyAppVersion, appVersion);
        }

        PushServiceBaseConnector.RequestParam param = new PushServiceBaseConnector.RequestParam();
        param.addParam(keyDeviceToken, URLEncoder.encode(jsonObject.toString()));
        Logger.d(logTag, "DeviceToken jsonObject : " + jsonObject);
        return param;
    }

    /**
     * Returns the device JSON already URL-encoded, ready to be used as a raw query value. For
     * example, release "13" gives an "os" entry of "Android 13".
     */
    public static String getDeviceInfoJson(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = "";

        // Without a TelephonyManager, vendor stays "", so the key is still written.
        if (manager != null){
            networkOperator = manager.getNetworkOperator();
        }

        JSONObject deviceJSON = new JSONObject();
        try {

            deviceJSON.put("vendor", networkOperator);
            // Concatenating with "" turns a null Build field into the text "null" rather than
            // omitting the key.
            deviceJSON.put("manufacturer", Build.MANUFACTURER + "");
            deviceJSON.put("model", Build.MODEL + "");
            deviceJSON.put("os", "Android " + Build.VERSION.RELEASE);

        } catch (Exception e) {
            // A failure is only logged. Whatever keys were put before it are still encoded and
            // returned, so the result is never null.
            Logger.printStackTrace(e);
        }

        return URLEncoder.encode(deviceJSON.toString());
    }

}
