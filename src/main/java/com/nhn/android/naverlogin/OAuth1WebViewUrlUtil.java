/*
 * Shared helper for the OAuth 1.0a login activities: it launches the account screens, runs the
 * access-token request in the background and turns the response into the activity's final result.
 * A response body holding oauth_token and oauth_token_secret is split into key/value pairs that
 * become RESULT_OK extras; a redirect target or other body opens the agreement browser with
 * request code 160; anything else ends with a code from resultErrorCode. finishWithError always
 * finishes the given activity, and several methods cast the Context they receive to Activity, so
 * callers must pass an Activity. It also holds URL checks for callback, login-end and
 * token-bearing content.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.DeviceInfo;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.LoginInfo;
import com.nhn.android.login.proguard.NidApiRequester;
import com.nhn.android.naverlogin.connection.OAuthLoginConnection;
import com.nhn.android.naverlogin.data.OAuthLoginString;
import com.nhn.android.naverlogin.ui.ProgressIndicator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OAuth1WebViewUrlUtil {
	/**
	 * Each constant pairs a code sent back as oauth_error_code with a message sent as
	 * oauth_error_msg; the last three count as cancellations and return no error extras.
	 */
	public enum resultErrorCode {
		INVALID_PARAMETER("E0201", "invalid parameter"),
		NO_TOKEN_CONTENT("E0202", "no token info on content-body"),
		INVALID_TOKEN_CONTENT("E0203", "invalid token on content-body"),
		NO_URL_FOR_CHECK_TOKEN("E0204", "no url for finding token"),
		AUTH_FUALT("E0205", "auth fault"),

		FINISHED_BY_URL("E0211", "finished by url"),
		CANCEL_FROM_LOGIN("E0212", "cancel from login activity"),
		CANCEL_FROM_WEBVIEW("E0213", "cancel from webview");

		private String code;
		private String msg;

		private resultErrorCode(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public String getCode() {
			return this.code;
		}

		public String getMsg() {
			return this.msg;
		}

	}

	private final String logoutUrl = "https://nid.naver.com/login/noauth/logout.nhn";
	private final String callbackUrl = "https://nid.naver.com/login/ext/3rdcallback.nhn";

	/**
	 * Both tokens must be present as keys; every parsed pair, not only the two tokens, is copied
	 * into the result, e.g. "oauth_token=a&oauth_token_secret=b&x=1" returns three extras.
	 */
	private void finishWithTokens(Activity activity, Map<String, String> tokens) {
		if (tokens == null || !tokens.containsKey("oauth_token") || !tokens.containsKey("oauth_token_secret")) {
			this.finishWithError(activity, resultErrorCode.INVALID_TOKEN_CONTENT);
		} else {
			Intent intent = new Intent();
			Iterator<String> keys = tokens.keySet().iterator();
			while(keys.hasNext()) {
				String key = keys.next();
				intent.putExtra(key, tokens.get(key));
			}
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	/**
	 * oauth_token, oauth_token_secret 정보가 응답바디(정상로그인)에 포함되어 있으면 이를 응답으로 반환하고 activity를 종료한다.
	 * 아니면 사용자 동의가 필요한 경우 동의 화면 activity를 띄우고, 그렇지 않으면 에러로 종료한다.
	 */
	private void handleResponseData(Context context, ResponseData resData, String agreeFormUrl, String agreeFormContent, boolean needAgreeConfirm) {

		// A body holding both token markers wins even when a redirect URL was also passed in.
		if (containsOAuthToken(resData.mContent)) {

			this.parseTokenBody(context, resData.mContent);

		} else {

			if (needAgreeConfirm) {
				// 사용자 액션을 요하는 케이스 액션 activity 띄워주도록
				Intent intent = new Intent(context, OAuth1LoginInAppBrowserActivity.class);
				intent.putExtra("agreeFormUrl", agreeFormUrl);
				intent.putExtra("agreeFormContent", agreeFormContent);

				((Activity)context).startActivityForResult(intent, 160);
			} else {
				// 정상 응답이 아닌 경우 인데, 사용자 액션을 요하는 케이스는 아닌 경우는 에러처리
				this.finishWithError((Activity)context, resultErrorCode.NO_TOKEN_CONTENT);
			}
		}
	}

	/**
	 * Splits the body on '&' and each part on the first '=' only, so "a=b=c" gives key a with
	 * value "b=c"; a part without '=' is stored with an empty value, and a repeated key keeps its
	 * last value. The returned boolean is always true.
	 */
	private boolean parseTokenBody(Context context, String content) {

		if (LoginConfig.debugMode) {
			Logger.debug("NaverLoginOAuth|OAuth1WebViewUrlUtil", "content-body length : " + (content == null ? 0 : content.length())); 
		}

		// response body에 oauth_token, oauth_token_secret을 파싱하여 정상 종료처리
		if(content != null && content.length() > 0) {

			Map<String, String> params = new HashMap<String, String>();

			String[] nameVals = content.split("&");
			for (int i = 0;i < nameVals.length; i++) {

				// Whitespace around each pair, such as a trailing newline, is trimmed before
				// splitting.
				String nameVal = nameVals[i].trim();
				String[] tokens = nameVal.split("=", 2);
				params.put(tokens[0], tokens.length > 1 ? tokens[1] : "");
			}

			this.finishWithTokens((Activity)context, params);

		} else {
			// 응답 httpbody에 아무 정보도 내려오지 않으면, 에러로 처리
			this.finishWithError((Activity)context, resultErrorCode.NO_TOKEN_CONTENT);
		}

		return true;
	}

	public String buildUserAgent(Context context) {
		// A temporary WebView is created only to read the platform's default user agent, and is
		// destroyed right after.
		WebView httpClientWebView = new WebView(context);

		// 웹뷰의 user-agent에 단말 정보를 덧붙인다.
		WebSettings webSettings = httpClientWebView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		httpClientWebView.destroy();

		// Device details are appended after one space, so the result is the WebView agent followed
		// by DeviceInfo's string.
		userAgent = userAgent + " " + DeviceInfo.getUserAgent();
		return userAgent;
	}


	public void finishWithError(Activity activity, resultErrorCode errorCode) {  

		// A null code is treated like a plain cancellation.
		if (errorCode == null) {
			activity.setResult(Activity.RESULT_CANCELED);
		} else {

			// Cancellations return RESULT_CANCELED with no data; real errors also return
			// RESULT_CANCELED but carry the code and message extras, so callers tell them apart by
			// the extras.
			if (resultErrorCode.CANCEL_FROM_LOGIN.equals(errorCode)
					|| resultErrorCode.CANCEL_FROM_WEBVIEW.equals(errorCode)
					|| resultErrorCode.FINISHED_BY_URL.equals(errorCode)) {

				activity.setResult(Activity.RESULT_CANCELED);

			} else {
				// errorcode 필드에 에러코드값을, errormsg 필드에 에러메시지를 넣어 준다.
				Intent intent = new Intent();
				intent.putExtra("oauth_error_code", errorCode.getCode());
				intent.putExtra("oauth_error_msg", errorCode.getMsg());

				Log.e("NaverLoginOAuth|OAuth1WebViewUrlUtil", "errorCode:" + errorCode.getCode() + ", errorMsg:" + errorCode.getMsg());
				activity.setResult(Activity.RESULT_CANCELED, intent);
			}
		}

		activity.finish();
	}

	public void showErrorDialog(final Activity activity, String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton(OAuthLoginString.naveroauthlogin_string_msg_confirm.getString(activity),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finishWithError(activity, resultErrorCode.AUTH_FUALT);
			}
		});

		// Search, home and call keys are swallowed while the dialog shows; back finishes with an
		// auth fault but returns false so the dialog still handles the key itself.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_CALL)
					return true;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finishWithError(activity, resultErrorCode.AUTH_FUALT);
					return false;
				} else
					return false;
			}
		});
		builder.setMessage(message);
		builder.show();
	}

	/**
	 * accessToken 요청 작업을 비동기로 실행한다.
	 */
	public void requestAccessTokenAsync(Context context, String mode, LoginInfo loginInfo, ProgressIndicator dialog, String useragent, String consumerName, String consumerKey, String loginId) {
		// The single empty string passed to execute is not read by the task.
		new AccessTokenTask(context, mode, loginInfo, dialog, useragent, consumerName, consumerKey, loginId).execute(new String[] { "" });
	}

	private class AccessTokenTask extends AsyncTask<String, Void, ResponseData> {
		private Context context;
		private ProgressIndicator progressIndicator;
		private String mode, useragent, consumerName, consumerKey, loginId;
		private LoginInfo loginInfo;

		public AccessTokenTask(Context context, String mode, LoginInfo loginInfo, ProgressIndicator dialog, String useragent, String consumerName, String consumerKey, String loginId) {
			this.context = context;
			this.progressIndicator = dialog;
			this.mode = mode;
			this.loginInfo = loginInfo;
			this.useragent = useragent;
			this.consumerName = consumerName;
			this.consumerKey = consumerKey;
			this.loginId = loginId;
		}

		protected void onPreExecute() {
			this.progressIndicator.showProgress(this.context, null, null);
		}

		protected ResponseData doInBackground(String[] params) {
			// Runs off the UI thread; a failed request becomes null, which onPostExecute turns
			// into an auth fault.
			ResponseData res = OAuthLoginConnection.requestAccessToken(context, mode, loginInfo, useragent, consumerName, consumerKey, loginId);
			if (res.mStat != ResponseData.ResponseStat.STAT_OK) {
				return null;
			}
			// Worked example: status 302 gives 302/100 = 3 and keeps mReqUrl, while 200 gives 2
			// and clears it.
			if (res.mStatusCode / 100 != 3) {
				// only a redirect names the agreement page
				res.mReqUrl = null;
			}
			return res;
		}

		protected void onPostExecute(ResponseData result) {
			this.progressIndicator.hideProgress();

			String agreeFormUrl = null;
			String agreeFormContent = null;
			boolean isNeedAgreeConfirm = false;

			if (result != null) {

				// A non-empty redirect URL takes priority; otherwise any non-empty body is treated
				// as agreement form content, though handleResponseData still checks the body for
				// tokens first.
				if (result.mReqUrl != null && result.mReqUrl.length() > 0) {
					agreeFormUrl = result.mReqUrl;
					isNeedAgreeConfirm = true;
				} else if (result.mContent != null && result.mContent.length() > 0) {
					agreeFormContent = result.mContent;
					isNeedAgreeConfirm = true;
				}

				handleResponseData(context, result, agreeFormUrl, agreeFormContent, isNeedAgreeConfirm);
			} else {
				finishWithError((Activity) context, resultErrorCode.AUTH_FUALT);
			}
		}
	}

	public void checkLoginStatusAsync(Context context, String cookie, ProgressIndicator progressIndicator, String signature) {
		new OAuth1WebViewUrlUtil.LoginStatusCheckTask(context, progressIndicator, signature).execute(new String[] { cookie });
	}

	private class LoginStatusCheckTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		private ProgressIndicator progressIndicator;

		public LoginStatusCheckTask(Context context, ProgressIndicator dialog, String signature) {
			this.context = context;
			this.progressIndicator = dialog;
		}

		protected void onPreExecute() {
			this.progressIndicator.showProgress(this.context, null, null);
		}

		protected Boolean doInBackground(String[] params) {
			LoginResult result = new LoginResult();
			// The cookie given to checkLoginStatusAsync arrives as params[0]; a refresh that does
			// not report login success ends the activity with an auth fault, while success leaves
			// it running.
			result.setResponseData(NidApiRequester.refreshCookie(context, params[0], true, "oauth1", null, LoginConfig.refreshCookieFlag));
			return result.isLoginSuccess();
		}

		protected void onPostExecute(Boolean result) {
			this.progressIndicator.hideProgress();

			if (result) {
				// isError has not been set, sso is ok.
			} else {
				finishWithError((Activity) context, resultErrorCode.AUTH_FUALT);
			}
		}
	}

	public void startLoginActivity(final Context context, final String consumerName, String consumerKey) {

		if (LoginConfig.debugMode) {
			Logger.debug("NaverLoginOAuth|OAuth1WebViewUrlUtil", "startLoginActivity()");
		}

		Class<?> clazz = null;
		int requestCode = 0;
		// Any stored account means the select screen with code 128; none means the add screen with
		// 144.
		if (AccountUtil.getAllAccountIds().size() > 0) {
			clazz = OAuth1LoginSelectSimpleIdActivity.class;
			requestCode = 128;
		}
		else {
			// 어차피 결과 값 처리하는 부분은 동일하기 때문에 이슈 없음.
			clazz = OAuthLoginAddSimpleIdActivity.class;
			requestCode = 144;
		}

		Intent intent = new Intent(context, clazz);
		// Empty values are left out, so the receiving screen reads null rather than an empty
		// string.
		if(!TextUtils.isEmpty(consumerName)) {
			intent.putExtra("app_name", consumerName);
		}
		if(!TextUtils.isEmpty(consumerKey)) {
			intent.putExtra("consumer_key", consumerKey);
		}

		((Activity)context).startActivityForResult(intent, requestCode);
	}

	/**
	 * 서비스사 콜백 URL로 시작하면 true
	 * @param url
	 * @return
	 */
	public boolean isCallbackUrl(String url) { 
		boolean result = false;
		// Prefix match, so the callback address followed by any query string counts.
		if(url.startsWith(this.callbackUrl)) {
			result = true;
		}
		return result;
	}

	/**
	 * 웹뷰 로그인시 매번 호출하는 URL 중 특정 URL을 체크하여 true/false 반환
	 * @param clearCookie
	 * @param verifier
	 * @param url
	 * @return
	 */
	public boolean isLoginEndUrl(boolean clearCookie, String verifier, String url) {
		boolean result = false;
		if(url != null) { 
			// Matches the mobile home page with or without the trailing slash, ignoring case, the
			// login page by its svctype prefix, or the logout address by prefix.
			if (    url.equalsIgnoreCase("http://m.naver.com/") || 
					url.equalsIgnoreCase("http://m.naver.com")) { // login start URL
				result = true;
			} else if(url.startsWith("https://nid.naver.com/nidlogin.login?svctype=262144")) { // login after URL
				result = true;
			} else if(url.startsWith(this.logoutUrl)) { // logout URL
				result = true;
			}  
		}
		return result;
	}

	/**
	 * HTTP Response Body에 oauth token(oauth_token, oauth_token_secret) 정보가 있는지 체크해서 true/false 반환
	 * @param content
	 * @return
	 */
	public boolean containsOAuthToken(String content) {
		boolean result = false;
		if(!TextUtils.isEmpty(content)) { 
			// Only the markers are checked, not their values, so
			// "oauth_token=&oauth_token_secret=" still counts, while "oauth_token_secret=" alone
			// fails the first check because it lacks "oauth_token=".
			if (content.contains("oauth_token=") && content.contains("oauth_token_secret=")) {
				result = true;
			}
		}  
		return result;
	}

}
