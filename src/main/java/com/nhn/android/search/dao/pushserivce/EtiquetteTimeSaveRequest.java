/*
 * Copies the app key, app id, start and end times and use flag out of the given config, adds the
 * device id, and posts them to the quiet-time config path. The listener hears true only for a
 * parsed answer with result code 200. A null config, or any other exception while the parameters
 * are built, makes request return false with no callback.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;
import com.nhn.android.system.DeviceID;

import org.json.JSONObject;

/**
 * Saves the quiet-time window and whether it is used.
 */
public class EtiquetteTimeSaveRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result);
    }

    private ResultListener listener;

    public boolean request(ResultListener listener, PushEtiquetteTimeConfig config, Context context) {
        this.listener = listener;
        try {
            return send(context, "/push/saveEtiquetteTimeConfig.json", PushConfigRequestBuilder.createEtiquetteTimeParam(config.appKey, config.appId, config.startTime,
                    config.endTime, config.useYn, DeviceID.getUniqueDeviceId(context)));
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
