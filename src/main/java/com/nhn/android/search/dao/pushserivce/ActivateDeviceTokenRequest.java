/*
 * Sends the device token parameters of the signed-in user to the activation path and tells the
 * listener whether the server answered with result code 200. Subclasses change only path(), so
 * they keep the same parameters and result handling. If building the parameters throws, request
 * returns false and the listener is never called.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;

import org.json.JSONObject;

/**
 * Turns push on for the device token.
 */
public class ActivateDeviceTokenRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result);
    }

    private ResultListener listener;

    public boolean request(ResultListener listener, Context context, String platform, String deviceToken) {
        this.listener = listener;
        try {
            return send(context, path(), deviceTokenParam(context, platform, deviceToken, userId()));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    protected String path() {
        return "/push/activateDeviceToken.json";
    }

    @Override
    protected void onResponse(JSONObject response) {
        if (listener != null) {
            listener.onResult(response != null);
        }
    }
}
