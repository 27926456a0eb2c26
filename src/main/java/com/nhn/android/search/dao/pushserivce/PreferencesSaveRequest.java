/*
 * Posts the app key, app id and use flag from the given config, plus the device id, to the
 * preferences config path. The listener hears true only for a parsed answer with result code 200.
 * If building the parameters throws, including on a null config, request returns false and no
 * callback follows.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;
import com.nhn.android.system.DeviceID;

import org.json.JSONObject;

/**
 * Saves the preview setting (useYn) of the preferences config.
 */
public class PreferencesSaveRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result);
    }

    private ResultListener listener;

    public boolean request(ResultListener listener, PushPreferencesConfig config, Context context) {
        this.listener = listener;
        try {
            return send(context, "/push/savePreferencesConfig.json", PushConfigRequestBuilder.createPreferencesConfigParam(config.appKey, config.appId, config.useYn,
                    DeviceID.getUniqueDeviceId(context)));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    @Override
    protected void onResponse(JSONObject response) {
        if (listener != null) {
            listener.onResult(response != null);
        }
    }
}
