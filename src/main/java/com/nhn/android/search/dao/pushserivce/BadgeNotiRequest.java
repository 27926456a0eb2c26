/*
 * Posts the user id and the Y/N badge flag to the user notification config path; the listener gets
 * true only when the answer parsed with result code 200. If building the parameters throws,
 * request returns false and the listener is never called.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;

import org.json.JSONObject;

/**
 * Saves whether the user's badge notifications are on (Y/N).
 */
public class BadgeNotiRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result);
    }

    private ResultListener listener;

    public boolean request(ResultListener listener, Context context, String userId, String badgeYn) {
        this.listener = listener;
        try {
            return send(context, "/push/saveUserNotiConfig.json", PushConfigRequestBuilder.createUserNotiConfigParam(userId, badgeYn));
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
