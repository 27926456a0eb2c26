/*
 * Posts the registered token parameters to the all-configs path. On result code 200 it builds a
 * full PushSettingsHolder with toSettings for the listener; any other outcome reports false with
 * null settings.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;

import org.json.JSONObject;

/**
 * Reads all push settings of this device and user.
 */
public class PushAllConfigRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result, PushSettingsHolder settings);
    }

    private ResultListener listener;

    public boolean request(ResultListener listener, Context context) {
        this.listener = listener;
        try {
            return send(context, "/push/getAllConfigs.json", registeredDeviceTokenParam(context));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    @Override
    protected void onResponse(JSONObject response) {
        if (listener != null) {
            listener.onResult(response != null, response != null ? toSettings(response) : null);
        }
    }
}
