/*
 * Posts the registered platform's token parameters plus a firstYn flag to the initialize path. On
 * result code 200 it turns the answer into a PushSettingsHolder for the listener; on failure the
 * listener gets false and null.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;

import org.json.JSONObject;

/**
 * Registers this device's push token with the server (firstYn tells a first registration) and returns all push settings.
 */
public class InitializeConfigRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result, PushSettingsHolder settings);
    }

    private ResultListener listener;

    public boolean request(ResultListener listener, Context context, boolean isFirstInitialize) {
        this.listener = listener;
        try {
            return send(context, "/push/initializeConfigs.json", firstYn(registeredDeviceTokenParam(context), isFirstInitialize));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    private static RequestParam firstYn(RequestParam param, boolean isFirstInitialize) {
        // true sends "Y" and false sends "N"; the flag is added to the same param object that is
        // returned.
        param.addParam("firstYn", isFirstInitialize ? "Y" : "N");
        return param;
    }

    @Override
    protected void onResponse(JSONObject response) {
        if (listener != null) {
            listener.onResult(response != null, response != null ? toSettings(response) : null);
        }
    }
}
