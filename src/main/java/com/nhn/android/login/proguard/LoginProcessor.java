package com.nhn.android.login.proguard;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

/**
 * Runs the logins and logouts of the module against the sign-in server. Without a callback a
 * call blocks and returns the result (call it off the UI thread); with a callback it runs in the
 * background, reports start and result to the callback and returns null. Every reply is parsed
 * into a LoginResult and stored through LoginResult.processAfterLogin / processAfterLogout.
 */
public class LoginProcessor {
	private static final String TAG = "LoginProcessor";

	static final String LOGIN_URL = CookieUtil.COOKIE_DOMAIN_NID + "/nidlogin.login";
	static final String TOKEN_URL = CookieUtil.COOKIE_DOMAIN_NID + "/naver.oauth";
	static final String LOGOUT_URL = CookieUtil.COOKIE_DOMAIN_NID + "/nidlogin.logout";

	private static volatile int runningCount = 0;
	private static volatile boolean cancelled = false;

	private interface Job {
		LoginResult run();
	}

	public static boolean isBusy() {
		return runningCount > 0;
	}

	/**
	 * Stops the request in progress; it ends as CANCEL.
	 */
	public static void cancel() {
		cancelled = true;
		LoginRequestBase.cancel();
	}

	/**
	 * Stops the login in progress and any other request of the module.
	 */
	public static void cancelAll() {
		cancel();
	}

	/** Login with id and password through the sign-in page's form. */
	public static LoginResult loginWithNidPage(final Context context, final String url, final String id, final String password,
			final String inetk, final String clientId, final boolean isSaveId, final boolean isHidden, LoginCallbackAdapter callback) {
		final LoginType type = LoginType.NORMAL;
		return run(context, type, id, callback, new Job() {
			@Override
			public LoginResult run() {
				String query = new LoginQueryBuilder(context).build("mode", "form", "id", id, "pw", password, "inetk", inetk,
						"client_id", clientId, "save_id", isSaveId ? "1" : "0");
				return login(context, TextUtils.isEmpty(url) ? LOGIN_URL : url, null, query, id, type, isHidden);
			}
		});
	}

	/** Login with id and password (or session id) that also issues a token for simple login. */
	public static LoginResult requestToken(final Context context, final String id, final String password, final String inetk,
			final String clientId, final boolean supportGroupId, final boolean isSaveId, final boolean isHidden,
			LoginCallbackAdapter callback, final LoginSsoType ssoType) {
		final LoginType type = LoginType.GET_TOKEN;
		return run(context, type, id, callback, new Job() {
			@Override
			public LoginResult run() {
				String query = new LoginQueryBuilder(context).build("mode", "req_req_token", "id", id, "pw", password, "inetk", inetk,
						"client_id", clientId, "group_id", supportGroupId ? "1" : "0", "save_id", isSaveId ? "1" : "0",
						"sso", ssoType == null ? null : ssoType.getValue());
				LoginResult result = login(context, LOGIN_URL, null, query, id, type, isHidden);
				saveToken(context, result, id);
				return result;
			}
		});
	}

	/** Simple login with the token kept for the account. */
	public static LoginResult requestTokenLogin(final Context context, final String id, final String token, final String tokenSecret,
			final boolean isHidden, LoginCallbackAdapter callback, final LoginSsoType ssoType) {
		final LoginType type = LoginType.TOKEN;
		return run(context, type, id, callback, new Job() {
			@Override
			public LoginResult run() {
				String query = new LoginQueryBuilder(context).build("mode", "req_login", "id", id,
						"sso", ssoType == null ? null : ssoType.getValue());
				LoginResult result = login(context, TOKEN_URL, new LoginQueryBuilder(context).getAuthHeader(token, tokenSecret), query, id,
						type, isHidden);
				if (result.isLoginFail() && type.isMakeTokenInvalidWhenAuthFail()) {
					AccountUtil.invalidateToken(id);
				}
				return result;
			}
		});
	}

	/** Asks whether the token of the account is still valid; nothing is stored. */
	public static LoginResult requestTokenQuery(final Context context, final String id, final String token, final String tokenSecret,
			final boolean checkToken, LoginCallbackAdapter callback) {
		final LoginType type = LoginType.NONE;
		return run(context, type, id, callback, new Job() {
			@Override
			public LoginResult run() {
				String query = new LoginQueryBuilder(context).build("mode", "req_query", "id", id, "check", checkToken ? "1" : "0");
				ResponseData responseData = LoginRequestBase.execute(context, TOKEN_URL + "?" + query, null,
						DeviceAppInfo.getUserAgent(context), new LoginQueryBuilder(context).getAuthHeader(token, tokenSecret), null, false);
				LoginResult result = new LoginResult();
				result.setResponseData(responseData);
				return result;
			}
		});
	}

	/** Login with the auto-login cookie kept for the id. */
	public static LoginResult loginAuto(final Context context, final String url, final String id, final boolean isHidden,
			LoginCallbackAdapter callback) {
		final LoginType type = LoginType.AUTO;
		return run(context, type, id, callback, new Job() {
			@Override
			public LoginResult run() {
				String query = new LoginQueryBuilder(context).build("mode", "auto", "id", id);
				return login(context, TextUtils.isEmpty(url) ? LOGIN_URL : url, null, query, id, type, isHidden);
			}
		});
	}

	/** Reads the result of a login finished in the sign-in page (the page's final XML url). */
	public static LoginResult loginWithType(final Context context, final String url, final String id, final LoginType loginType,
			final boolean isHidden, LoginCallbackAdapter callback) {
		return run(context, loginType, id, callback, new Job() {
			@Override
			public LoginResult run() {
				ResponseData responseData = LoginRequestBase.execute(context, url, CookieUtil.getAllNidCookie(),
						DeviceAppInfo.getUserAgent(context), null, null, true);
				return processLogin(context, responseData, id, loginType, isHidden);
			}
		});
	}

	/** Login with a token issued by a social network. */
	public static LoginResult loginWithSns(final Context context, final SocialProvider provider, final String userId, final String oauthToken,
			final boolean supportAlterUI, final boolean isHidden, LoginCallbackAdapter callback) {
		final LoginType type = LoginType.SNS_LOGIN;
		return run(context, type, userId, callback, new Job() {
			@Override
			public LoginResult run() {
				String query = new LoginQueryBuilder(context).build("mode", "sns", "provider", provider == null ? null : provider.toString(),
						"sns_id", userId, "sns_token", oauthToken, "alter_ui", supportAlterUI ? "1" : "0");
				return login(context, LOGIN_URL, null, query, userId, type, isHidden);
			}
		});
	}

	/**
	 * Logs out on the server and then on the device (stored result, cookies).
	 *
	 * @param isHidden whether the app is told through the logout broadcast
	 * @param processResult whether the logout is applied to the stored state
	 */
	public static LoginResult logout(final Context context, final String cookie, final String id, final boolean isHidden,
			final boolean processResult, LoginCallbackAdapter callback, final LoginSsoType ssoType) {
		final LoginType type = LoginType.NONE;
		return run(context, type, id, callback, new Job() {
			@Override
			public LoginResult run() {
				String query = new LoginQueryBuilder(context).build("mode", "logout", "id", id, "sso", ssoType == null ? null : ssoType.getValue());
				ResponseData responseData = LoginRequestBase.execute(context, LOGOUT_URL + "?" + query, cookie,
						DeviceAppInfo.getUserAgent(context), null, null, false);
				LoginResult result = new LoginResult();
				result.setResponseData(responseData);
				if (processResult) {
					// the device is logged out whatever the server answered
					result.processAfterLogout(context, true, isHidden, id, type);
				}
				return result;
			}
		});
	}

	private static LoginResult login(Context context, String url, String authHeader, String query, String id, LoginType type,
			boolean isHidden) {
		ResponseData responseData = LoginRequestBase.execute(context, url, CookieUtil.getAllNidCookie(),
				DeviceAppInfo.getUserAgent(context), authHeader, query, true);
		return processLogin(context, responseData, id, type, isHidden);
	}

	private static LoginResult processLogin(Context context, ResponseData responseData, String id, LoginType type, boolean isHidden) {
		LoginResult result = new LoginResult();
		if (cancelled) {
			responseData.setResultCode(ResponseData.ResponseStat.CANCEL, "cancelled");
		}
		result.setResponseData(responseData);
		result.processAfterLogin(context, type.isSaveResult(), isHidden, id, type);
		return result;
	}

	/**
	 * A token issued with the login is kept on the shared account of the id.
	 */
	private static void saveToken(Context context, LoginResult result, String id) {
		String token = result.mLoginResultInfo.mResultToken;
		String tokenSecret = result.mLoginResultInfo.mResultTokenSecret;
		if (result.isLoginSuccess() && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
			String accountId = TextUtils.isEmpty(result.mAccountInfo.mEffectiveId) ? id : result.mAccountInfo.mEffectiveId;
			AccountUtil.setAccountOnManager(context, accountId, token, tokenSecret);
		}
	}

	private static LoginResult run(final Context context, final LoginType type, final String id, final LoginCallbackAdapter callback,
			final Job job) {
		if (callback == null) {
			return runNow(job);
		}
		new AsyncTask<Void, Void, LoginResult>() {
			private Exception exception;

			@Override
			protected void onPreExecute() {
				callback.onRequestStart(type, id);
			}

			@Override
			protected LoginResult doInBackground(Void... params) {
				try {
					return runNow(job);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(LoginResult result) {
				if (exception != null) {
					callback.onExceptionOccured(exception);
				} else {
					callback.onResult(type, id, result);
				}
			}
		}.execute();
		return null;
	}

	private static LoginResult runNow(Job job) {
		synchronized (LoginProcessor.class) {
			runningCount++;
			cancelled = false;
		}
		try {
			return job.run();
		} catch (RuntimeException e) {
			Logger.logException(e);
			throw e;
		} finally {
			synchronized (LoginProcessor.class) {
				runningCount--;
			}
		}
	}
}
