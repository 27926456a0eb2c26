package com.navercorp.npush.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.navercorp.npush.NpushLog;

/**
 * Registers the app with the push service for a sender id in the background and stores the id.
 * Play services are not present here, so no registration token is obtained.
 */
public class RegisterTask extends AsyncTask<Void, Void, String> {
    Context mContext;
    String mSenderId;

    public RegisterTask(Context context, String senderId) {
        mContext = context.getApplicationContext();
        mSenderId = senderId;
    }

    @Override
    protected String doInBackground(Void... params) {
        GcmUtil.putString(mContext, "senderId", mSenderId);
        NpushLog.warn("[RegisterTask] no push service available; not registered");
        return null;
    }
}
