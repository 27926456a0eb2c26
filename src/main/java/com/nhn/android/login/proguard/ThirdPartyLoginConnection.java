package com.nhn.android.login.proguard;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

import org.json.JSONObject;

/**
 * Requests about the client apps that sign in through this app.
 */
public class ThirdPartyLoginConnection {
	static final String CONSUMER_INFO_URL = CookieUtil.COOKIE_DOMAIN_NID + "/oauth/consumerInfo";

	/**
	 * Fetches the app name registered for the consumer key in the background; the server answers
	 * JSON with "consumer_name". The callback is called on the UI thread, only with a non-empty
	 * name.
	 */
	public static void requestConsumerInfo(final Context context, final String consumerKey, final ConsumerNameCallBack callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = CONSUMER_INFO_URL + "?" + new LoginQueryBuilder(context).build("consumer_key", consumerKey);
				ResponseData responseData = LoginRequestBase.execute(context, url, null, DeviceAppInfo.getUserAgent(context), null, null, false);
				if (responseData.mStat != ResponseData.ResponseStat.STAT_OK || responseData.mStatusCode != 200) {
					return null;
				}
				try {
					return new JSONObject(responseData.mContent).optString("consumer_name", null);
				} catch (Exception e) {
					Logger.logException(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String appName) {
				if (callback != null && !TextUtils.isEmpty(appName)) {
					callback.onReceiveConsumerName(appName);
				}
			}
		}.execute();
	}
}
