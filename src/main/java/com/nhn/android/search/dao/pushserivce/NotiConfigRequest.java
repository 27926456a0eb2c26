/*
 * Posts the registered token parameters to the user notification config path and hands the
 * listener a NotiConfigs built from the answer's "userNotiConfig" object. A failed call, or a
 * result code other than 200, gives false and null, and no settings are parsed.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;
import com.nhn.android.search.notification.NotiConfigs;

import org.json.JSONObject;

/**
 * Reads the user's notification config ("userNotiConfig").
 */
public class NotiConfigRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result, NotiConfigs configs);
    }

    private ResultListener listener;

    public boolean request(ResultListener listener, Context context) {
        this.listener = listener;
        try {
            return send(context, "/push/getUserNotiConfig.json", registeredDeviceTokenParam(context));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    @Override
    protected void onResponse(JSONObject response) {
        if (listener != null) {
            listener.onResult(response != null, response != null ? NotiConfigs.fromRow(toDbRow(response.optJSONObject("userNotiConfig"))) : null);
        }
    }
}
