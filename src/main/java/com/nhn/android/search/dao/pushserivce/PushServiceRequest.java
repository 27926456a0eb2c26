/*
 * Base of the push settings calls: a subclass builds its parameters and calls send with a path,
 * and its onResponse runs once for each connector callback. The connector stores the raw body
 * through parseJSONData; the callback then parses it and passes the JSON object on only when its
 * resultCode is "200". The helper methods build the shared device token parameters and turn a full
 * answer into a PushSettingsHolder.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.apptoolkit.HttpJsonDataConnector;
import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.notification.NotiConfigs;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.notification.PushPlatform;
import com.nhn.android.system.DeviceID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One call to the push settings API under mobileAppsUrl. The answer is a JSON object whose
 * "resultCode" is "200" on success; config objects sit under the same keys that
 * PushConfigRequestBuilder sends them with.
 */
public abstract class PushServiceRequest extends PushServiceBaseConnector {

    /**
     * Holds the last parsed resultCode, including codes other than "200", so callers can see why a
     * parsed answer was rejected.
     */
    public String resultCode = null;
    public boolean isRetry = false;
    /**
     * Raw body saved by parseJSONData and read later in the send callback.
     */
    private String content = null;

    /**
     * Called once with the parsed answer, or with null when the call failed.
     */
    protected abstract void onResponse(JSONObject response);

    protected boolean send(Context context, String path, RequestParam param) {
        // The path is appended to mobileAppsUrl, for example "/push/readNoti.json" for the read
        // call.
        mRequestURL = mobileAppsUrl + path;
        addUserAgent(context);
        return openWithParam(param, new JSONDataConnectorListener() {
            @Override
            public void onResult(int retCode, HttpJsonDataConnector connector) {
                close();
                JSONObject response = null;
                // A body that is missing or unparsable, or one that carries {"resultCode":"500"},
                // leaves response null; in the last case "500" is still recorded in resultCode.
                if (retCode == RESULT_SUCCESS && content != null) {
                    try {
                        JSONObject json = new JSONObject(content);
                        resultCode = json.optString("resultCode", null);
                        if ("200".equals(resultCode)) {
                            response = json;
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
                // Runs once for each callback, even on failure, so the subclass learns the
                // outcome, with null for any failure.
                onResponse(response);
            }
        });
    }

    @Override
    public int parseJSONData(String str) {
        content = str;
        // Parsing is put off until the send callback, so 0 is returned for any body.
        return 0;
    }

    protected RequestParam deviceTokenParam(Context context, String platform, String deviceToken, String userId)
            throws Exception {
        RequestParam param = PushConfigRequestBuilder.createDeviceTokenParam(PushDataManager.getUuid(context),
                "APG00012", platform, deviceToken, DeviceID.getUniqueDeviceId(context), userId,
                getAppVersion(context));
        // The device info JSON is added on top of the builder's own fields.
        param.addParam(PushConfigRequestBuilder.deviceInfoKey, PushConfigRequestBuilder.getDeviceInfoJson(context));
        return param;
    }

    /**
     * The device token parameters of the registered push platform, its token and the signed-in user.
     */
    protected RequestParam registeredDeviceTokenParam(Context context) throws Exception {
        return deviceTokenParam(context, PushPlatform.getPlatformName(PushDataManager.getRegisteredPushPlatform()),
                PushDataManager.getDeviceToken(context), userId());
    }

    protected static String userId() {
        return LoginManager.getInstance().getUserId();
    }

    /**
     * Fills a holder from "deviceToken", "categoryGroupConfig" (array), "etiquetteTimeConfig" and
     * "preferencesConfig" and "userNotiConfig".
     */
    protected static PushSettingsHolder toSettings(JSONObject response) {
        PushSettingsHolder holder = new PushSettingsHolder();
        holder.deviceConfig.loadFromRow(toDbRow(response.optJSONObject("deviceToken")));
        holder.timeConfig.loadFromRow(toDbRow(response.optJSONObject("etiquetteTimeConfig")));
        holder.previewConfig.loadFromRow(toDbRow(response.optJSONObject("preferencesConfig")));
        holder.notiConfigs = NotiConfigs.fromRow(toDbRow(response.optJSONObject("userNotiConfig")));
        // Entries that are not objects, are empty or lack a numeric groupId are skipped, because
        // GroupConfig.loadFromRow then returns false; for example, groupId "abc" is dropped.
        JSONArray groups = response.optJSONArray("categoryGroupConfig");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                GroupConfig group = new GroupConfig();
                if (group.loadFromRow(toDbRow(groups.optJSONObject(i)))) {
                    holder.itemList.add(group);
                }
            }
        }
        return holder;
    }
}
