package com.nhn.android.login.proguard;

import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;

import org.json.JSONObject;

/**
 * Callback of the OTP registration request for one id. The server answers in JSON
 * ({"resultCode", "message", "errorCode"}): "SUCCESS" gives onSuccess with the message, an
 * invalid token gives onError with the HTTP status, other codes give onFailure; a request that
 * got no usable reply gives onError with its status.
 */
public class SignInCallBack extends CommonConnectionCallBack {
	private static final String TAG = "SignInCallBack";

	protected Context context;
	protected String userId;

	public SignInCallBack(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	/**
	 * Runs first when the reply arrives.
	 */
	public void prepare() {
	}

	@Override
	public void onResult(ResponseData responseData) {
		super.onResult(responseData);
		prepare();

		if (responseData == null || responseData.mStat != ResponseData.ResponseStat.STAT_OK) {
			onError(responseData == null ? "null" : responseData.mStat.name(), responseData == null ? 0 : responseData.mStatusCode,
					responseData == null ? null : responseData.mErrorDetail);
			return;
		}
		if (responseData.mStatusCode != 200) {
			onError("http", responseData.mStatusCode, responseData.mContent);
			return;
		}
		try {
			JSONObject json = new JSONObject(responseData.mContent);
			String resultCode = json.optString("resultCode");
			String message = json.optString("message");
			if ("SUCCESS".equalsIgnoreCase(resultCode)) {
				onSuccess(message);
			} else if ("INVALID_TOKEN".equalsIgnoreCase(resultCode)) {
				onError(resultCode, responseData.mStatusCode, message);
			} else {
				onFailure(json.optInt("errorCode", -1), TextUtils.isEmpty(message) ? resultCode : message);
			}
		} catch (Exception e) {
			onExceptionOccured(e);
		}
	}

	protected void onSuccess(String message) {
		Logger.info(TAG, "otp registered for " + userId);
	}

	protected void onFailure(int errorCode, String errorMsg) {
		Logger.error(TAG, "otp registration failed:" + errorCode + ", " + errorMsg);
	}

	protected void onError(String errorType, int networkStatusCode, String errorDesc) {
		Logger.error(TAG, "otp registration error:" + errorType + ", status:" + networkStatusCode + ", " + errorDesc);
	}

	@Override
	public void onExceptionOccured(Exception e) {
		super.onExceptionOccured(e);
		Logger.logException(e);
	}
}
