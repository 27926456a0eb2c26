package com.navercorp.npush.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.navercorp.npush.NpushLog;

import java.io.IOException;

/**
 * Registers the app with the push service for a sender id in the background and stores the id.
 * The token from Play services' InstanceID, or the error when it gives none, goes to the intent
 * service as a REGISTRATION intent.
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
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        String token = null;
        try {
            token = InstanceID.getInstance(mContext).getToken(mSenderId, "GCM", null);
            intent.putExtra("registration_id", token);
        } catch (IOException e) {
            NpushLog.warn("[RegisterTask] not registered: " + e.getMessage());
            intent.putExtra("fail", true);
            intent.putExtra("exception", e.getMessage());
        }
        GcmUtil.dispatchIntent(mContext, intent);
        return token;
    }
}
