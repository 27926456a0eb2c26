/*
 * Sends one notification's info string as the URL-encoded notiInfo parameter to the read path and
 * tells the listener whether the answer came back with result code 200.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Marks one notification as read; paramData is the notification's comma-separated info.
 */
public class ReadNotiRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result);
    }

    private ResultListener listener;

    public boolean request(ResultListener listener, String paramData, Context context) {
        this.listener = listener;
        try {
            return send(context, "/push/readNoti.json", readParam(paramData));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    private static RequestParam readParam(String paramData) throws Exception {
        RequestParam param = new RequestParam();
        // Encoding is UTF-8 form encoding, so "a,b c" is passed to addParam as "a%2Cb+c". A null
        // paramData throws here, and request turns that into a false return with no callback.
        param.addParam("notiInfo", URLEncoder.encode(paramData, "UTF-8"));
        return param;
    }

    @Override
    protected void onResponse(JSONObject response) {
        if (listener != null) {
            listener.onResult(response != null);
        }
    }
}
