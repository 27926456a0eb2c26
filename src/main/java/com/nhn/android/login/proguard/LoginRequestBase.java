package com.nhn.android.login.proguard;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.CookieUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Sends requests to the sign-in server and returns their replies as ResponseData. One request
 * runs at a time per caller thread; cancel() aborts those in progress. Cookies the server sets
 * can be stored in the app's cookie store.
 */
public class LoginRequestBase {
	private static final String TAG = "LoginRequestBase";

	private static final ConcurrentHashMap<HttpURLConnection, Boolean> activeConnections =
			new ConcurrentHashMap<HttpURLConnection, Boolean>();

	private static boolean isCancelled(HttpURLConnection connection) {
		return connection != null && Boolean.TRUE.equals(activeConnections.get(connection));
	}

	/**
	 * Lifecycle of a task run by LoginRequestTask.
	 */
	public interface LoginRequestCallback {
		void onPreExecute();

		boolean onDoInBackground();

		void onPostExecute(boolean isSuccess, LoginResult result);
	}

	/**
	 * Runs a LoginRequestCallback in the background; its result is passed on together with the
	 * login result stored after it ran.
	 */
	public static class LoginRequestTask extends AsyncTask<Void, Void, Boolean> {
		private LoginRequestCallback callback;

		public LoginRequestTask setCallback(LoginRequestCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			if (callback != null) {
				callback.onPreExecute();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return callback != null && callback.onDoInBackground();
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			if (callback != null) {
				LoginResult result;
				try {
					result = AppGlobals.getPreferenceManager().getLoginResult();
				} catch (Exception e) {
					result = new LoginResult();
				}
				callback.onPostExecute(isSuccess != null && isSuccess, result);
			}
		}
	}

	/**
	 * GET request that blocks until the reply is read.
	 *
	 * @param saveCookie whether cookies set by the reply go to the cookie store
	 */
	public static ResponseData request(Context context, String url, String cookie, String userAgent, boolean saveCookie) {
		return execute(context, url, cookie, userAgent, null, null, saveCookie);
	}

	/**
	 * The same GET request in the background; the callback (may be null) gets the reply.
	 */
	public static void request(final Context context, final String url, final String cookie, final String userAgent,
			final CommonConnectionCallBack callback, final boolean saveCookie) {
		runAsync(callback, new Request() {
			@Override
			public ResponseData run() {
				return execute(context, url, cookie, userAgent, null, null, saveCookie);
			}
		});
	}

	/**
	 * Aborts the requests in progress; they end with ResponseStat.CANCEL.
	 */
	public static void cancel() {
		for (HttpURLConnection connection : activeConnections.keySet()) {
			if (activeConnections.replace(connection, Boolean.TRUE) == null) {
				continue;
			}
			try {
				connection.disconnect();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	interface Request {
		ResponseData run();
	}

	static void runAsync(final CommonConnectionCallBack callback, final Request request) {
		new AsyncTask<Void, Void, ResponseData>() {
			private Exception exception;

			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.onRequestStart();
				}
			}

			@Override
			protected ResponseData doInBackground(Void... params) {
				try {
					return request.run();
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ResponseData responseData) {
				if (callback == null) {
					return;
				}
				if (exception != null) {
					callback.onExceptionOccured(exception);
				} else {
					callback.onResult(responseData);
				}
			}
		}.execute();
	}

	/**
	 * Sends one request. A POST is made when postBody is given. The reply's status, body and
	 * cookies are returned; a request that gets no reply is marked with the reason.
	 */
	public static ResponseData execute(Context context, String url, String cookie, String userAgent, String authHeader, String postBody,
			boolean saveCookie) {
		ResponseData responseData = new ResponseData();
		responseData.mReqUrl = url;

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			activeConnections.put(connection, Boolean.FALSE);
			connection.setConnectTimeout(NetworkConfig.connectTimeout);
			connection.setReadTimeout(LoginConfig.timeout > 0 ? LoginConfig.timeout : NetworkConfig.readTimeout);
			connection.setInstanceFollowRedirects(false);
			connection.setUseCaches(false);
			if (!TextUtils.isEmpty(cookie)) {
				connection.setRequestProperty("Cookie", cookie);
			}
			connection.setRequestProperty("User-Agent", TextUtils.isEmpty(userAgent) ? DeviceInfo.getUserAgent() : userAgent);
			if (!TextUtils.isEmpty(authHeader)) {
				connection.setRequestProperty("Authorization", authHeader);
			}
			if (postBody != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(postBody.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}

			int statusCode = connection.getResponseCode();
			List<String> cookies = CookieUtil.getCookieFromHeaderMap(connection.getHeaderFields());
			if (saveCookie && !cookies.isEmpty()) {
				CookieUtil.setCookie(CookieUtil.COOKIE_DOMAIN_NID, cookies);
			}

			InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			try {
				responseData.setResponseData(statusCode, connection.getContentType(), in, cookies);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			String location = connection.getHeaderField("Location");
			if (statusCode / 100 == 3 && location != null) {
				responseData.mReqUrl = location;
			}
		} catch (SSLPeerUnverifiedException e) {
			responseData.setResultCode(ResponseData.ResponseStat.NO_PEER_CERTIFICATE, e.toString());
		} catch (SocketTimeoutException e) {
			responseData.setResultCode(ResponseData.ResponseStat.CONNECTION_TIMEOUT, e.toString());
		} catch (IOException e) {
			responseData.setResultCode(isCancelled(connection) ? ResponseData.ResponseStat.CANCEL : ResponseData.ResponseStat.CONNECTION_FAIL, e.toString());
		} catch (Exception e) {
			responseData.setResultCode(isCancelled(connection) ? ResponseData.ResponseStat.CANCEL : ResponseData.ResponseStat.EXCEPTION, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
				activeConnections.remove(connection);
			}
		}

		if (LoginConfig.debugMode) {
			Logger.debug(TAG, "request " + url + " -> " + responseData);
		}
		return responseData;
	}
}
