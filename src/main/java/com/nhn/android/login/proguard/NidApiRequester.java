package com.nhn.android.login.proguard;

import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Calls of the sign-in server's API besides login itself: cookie refresh, account information of
 * the shared ids, the one-time login number and OTP registration. Each call either blocks and
 * returns the reply, or runs in the background and hands the reply to its callback.
 */
public class NidApiRequester {
	private static final String TAG = "NidApiRequester";

	static final String REFRESH_URL = CookieUtil.COOKIE_DOMAIN_NID + "/nidlogin.refresh";
	static final String ACCOUNT_INFO_URL = CookieUtil.COOKIE_DOMAIN_NID + "/user/accountInfo";
	static final String ONE_TIME_NUMBER_URL = CookieUtil.COOKIE_DOMAIN_NID + "/user/otn";
	static final String OTP_REGISTER_URL = CookieUtil.COOKIE_DOMAIN_NID + "/user/otpRegister";

	public interface HttpRequesterListener {
		void onSucceededRequest();

		void onFailedRequest(String url, int statusCode, Exception exception);
	}

	/**
	 * Refreshes the login cookie. The reply updates the stored login result
	 * (LoginResult.prcessAfterRefreshCookie) and the time of the last check.
	 *
	 * @param cookie cookie to send; null sends the current login cookies
	 * @param isBlocking true to wait for the reply, false to run in the background
	 * @param reason why the refresh is made, sent to the server
	 */
	public static ResponseData refreshCookie(final Context context, final String cookie, boolean isBlocking, final String reason,
			CommonConnectionCallBack callback, final int flag) {
		LoginRequestBase.Request request = new LoginRequestBase.Request() {
			@Override
			public ResponseData run() {
				String query = new LoginQueryBuilder(context).build("mode", "refresh", "reason", reason, "flag", String.valueOf(flag));
				ResponseData responseData = LoginRequestBase.execute(context, REFRESH_URL + "?" + query,
						cookie == null ? CookieUtil.getAllNidCookie() : cookie, DeviceAppInfo.getUserAgent(context), null, null, true);
				LoginResult result = new LoginResult();
				result.setResponseData(responseData);
				result.prcessAfterRefreshCookie(context);
				new LoginPreferenceManager(context).setLastCheckTime(System.currentTimeMillis() / 1000);
				return responseData;
			}
		};
		return send(isBlocking, callback, request);
	}

	/**
	 * Fetches whether each id has a confident id and stores the answer on the accounts. The
	 * server answers a JSON object of id to "y"/"n".
	 */
	public void requestList(final Context context, final ArrayList<String> ids, boolean isBlocking, final HttpRequesterListener listener) {
		LoginRequestBase.Request request = new LoginRequestBase.Request() {
			@Override
			public ResponseData run() {
				String query = new LoginQueryBuilder(context).build("ids", TextUtils.join(",", ids));
				return LoginRequestBase.execute(context, ACCOUNT_INFO_URL + "?" + query, CookieUtil.getAllNidCookie(),
						DeviceAppInfo.getUserAgent(context), null, null, false);
			}
		};
		CommonConnectionCallBack callback = new CommonConnectionCallBack() {
			@Override
			public void onResult(ResponseData responseData) {
				handleList(context, responseData, listener);
			}

			@Override
			public void onExceptionOccured(Exception e) {
				if (listener != null) {
					listener.onFailedRequest(ACCOUNT_INFO_URL, 0, e);
				}
			}
		};
		if (isBlocking) {
			handleList(context, request.run(), listener);
		} else {
			LoginRequestBase.runAsync(callback, request);
		}
	}

	private static void handleList(Context context, ResponseData responseData, HttpRequesterListener listener) {
		if (responseData == null || responseData.mStat != ResponseData.ResponseStat.STAT_OK || responseData.mStatusCode != 200) {
			if (listener != null) {
				listener.onFailedRequest(responseData == null ? null : responseData.mReqUrl, responseData == null ? 0 : responseData.mStatusCode,
						null);
			}
			return;
		}
		try {
			JSONObject json = new JSONObject(responseData.mContent);
			HashMap<String, String> idMap = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String id = keys.next();
				idMap.put(id, json.optString(id));
			}
			AccountUtil.saveConfidentIdMap(context, idMap);
			if (listener != null) {
				listener.onSucceededRequest();
			}
		} catch (Exception e) {
			Logger.logException(e);
			if (listener != null) {
				listener.onFailedRequest(responseData.mReqUrl, responseData.mStatusCode, e);
			}
		}
	}

	/**
	 * Asks for a one-time login number of the given length for the logged-in user.
	 */
	public ResponseData requestByNumber(final Context context, final int length, boolean isBlocking, CommonConnectionCallBack callback) {
		LoginRequestBase.Request request = new LoginRequestBase.Request() {
			@Override
			public ResponseData run() {
				String query = new LoginQueryBuilder(context).build("mode", "otn", "length", String.valueOf(length));
				return LoginRequestBase.execute(context, ONE_TIME_NUMBER_URL + "?" + query, CookieUtil.getAllNidCookie(),
						DeviceAppInfo.getUserAgent(context), null, null, false);
			}
		};
		return send(isBlocking, callback, request);
	}

	/**
	 * Registers the device's OTP (serial and current number) for the account of the token.
	 */
	public ResponseData requestWithParams(final Context context, final String serialNumber, final String otpNumber, final String pushId,
			final String token, final String tokenSecret, boolean isBlocking, CommonConnectionCallBack callback) {
		LoginRequestBase.Request request = new LoginRequestBase.Request() {
			@Override
			public ResponseData run() {
				LoginQueryBuilder builder = new LoginQueryBuilder(context);
				String body = builder.build("sn", serialNumber, "otp", otpNumber, "push_id", pushId);
				return LoginRequestBase.execute(context, OTP_REGISTER_URL, null, DeviceAppInfo.getUserAgent(context),
						builder.getAuthHeader(token, tokenSecret), body, false);
			}
		};
		return send(isBlocking, callback, request);
	}

	private static ResponseData send(boolean isBlocking, CommonConnectionCallBack callback, LoginRequestBase.Request request) {
		if (!isBlocking) {
			LoginRequestBase.runAsync(callback, request);
			return null;
		}
		if (callback != null) {
			callback.onRequestStart();
		}
		ResponseData responseData;
		try {
			responseData = request.run();
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onExceptionOccured(e);
			}
			throw e;
		}
		if (callback != null) {
			callback.onResult(responseData);
		}
		return responseData;
	}
}
