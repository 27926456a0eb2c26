/*
 * Entry point for an OAuth 1.0a login: it reads the consumer's request parameters from the
 * launching intent and, on the first resume only, either asks for an access token directly or
 * opens an account screen and waits for a chosen id. The direct path is taken when exactly one
 * account is stored and the logged-in id is usable; otherwise OAuth1WebViewUrlUtil opens the
 * select screen (128) or add screen (144). An id returned from either screen starts the token
 * request, and results from the agreement browser (160) are passed back to the caller unchanged.
 * The result stays cancelled until one of these paths sets it.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.LoginInfo;
import com.nhn.android.login.ui.NLoginGlobalAppActiveCheckActivity;
import com.nhn.android.naverlogin.ui.ProgressIndicator;

public class OAuth1LoginStartActivity extends NLoginGlobalAppActiveCheckActivity {
	private Context context;
	private String selectedId; // 멀티 로그인에서 id 선택시 사용할 변수.
	/**
	 * Holds the OAuth request parameters in LoginInfo's generic fields: id is the consumer key,
	 * password the nonce, token the mode, salt the timestamp, key the signature and seed the
	 * consumer name; null when there was no launching intent.
	 */
	private LoginInfo loginParams;
	private OAuth1WebViewUrlUtil urlUtil;
	private String userAgent;
	/**
	 * Saved across recreation so a restored activity does not start the login a second time.
	 */
	private boolean loginActivityStarted = false;
	private ProgressIndicator progressIndicator = new ProgressIndicator();

	private String consumerKey;
	private String consumerName;
	private String effectiveId;

	// 현재 호출된 request에 대한 타임 스탬프
	private String requestTimestamp = "";

	private void initLoginParams() {
		Intent intent = getIntent();
		if (intent == null) {
			this.loginParams = null;
		} else {
			// login api에서 사용할 파라매터 값.
			this.loginParams = new LoginInfo();
			this.loginParams.setId(intent.getStringExtra("oauth_consumer_key")); 
			this.loginParams.setPassword(intent.getStringExtra("oauth_nonce"));
			this.loginParams.setToken(intent.getStringExtra("mode"));
			this.loginParams.setSalt(intent.getStringExtra("oauth_timestamp"));
			this.loginParams.setKey(intent.getStringExtra("oauth_signature"));
			this.loginParams.setSeed(intent.getStringExtra("oauth_consumer_name")); 

			// So the consumerName field holds oauth_consumer_name, and startLoginActivity sends it
			// as "app_name".
			this.consumerName = this.loginParams.getSeed();
			this.consumerKey = this.loginParams.getId();
		}
		this.context = this;
		// Computed once here; startLogin chooses the bypass path from it.
		this.effectiveId = getLoggedInEffectiveId();
		this.urlUtil = new OAuth1WebViewUrlUtil();
		// Built once and reused for every token request from this activity.
		this.userAgent = urlUtil.buildUserAgent(context);
	}

	private void startLogin() { 
		// Null only when there was no launching intent; missing individual extras are not checked
		// here.
		if (this.loginParams == null) {
			// 파라매터가 정상적이지 않으면 처리...
			this.urlUtil.finishWithError(this, OAuth1WebViewUrlUtil.resultErrorCode.INVALID_PARAMETER);
		} else {
			// 계정 정보가 1개이면, id 선택창을 거치지 않고, 바로 bypass login을 진행함
			if (AccountUtil.getAllAccountIds().size() == 1
					&& !TextUtils.isEmpty(this.effectiveId)) {
				// Mode "sso" requests the token for the logged-in id without showing any account
				// screen.
				urlUtil.requestAccessTokenAsync(context, "sso", loginParams, progressIndicator, userAgent, consumerName, consumerKey, effectiveId);
			} else {
				this.urlUtil.startLoginActivity(this.context, this.consumerName, this.consumerKey);
			}
		}
	}

	private String getLoggedInEffectiveId() {
		if(NLoginManager.isLoggedIn()) {
			String effectiveId = NLoginManager.getEffectiveId();
			// The id is used only if it is non-empty, not a group id, and stored as an account on
			// the device; otherwise null sends the flow through the account screens.
			if(!TextUtils.isEmpty(effectiveId) && NLoginManager.isGroupId() == false && AccountUtil.hasAccount(effectiveId))
				return effectiveId;
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LoginConfig.debugMode) {
			Logger.debug("NaverLoginOAuth|OAuth1LoginStartActivity", this.requestTimestamp + ", requestCode:" + requestCode + ", resultCode:" + resultCode);
			Logger.debug("NaverLoginOAuth|OAuth1LoginStartActivity", this.requestTimestamp + ", data : " + data);
		}

		// Both account screens return the id in the same "selected_id" extra, so they share one
		// path; missing data or an empty id ends the flow as cancelled from login.
		if (requestCode == 128 || requestCode == 144) {
			if (data != null) {

				this.selectedId = data.getStringExtra("selected_id"); 

				if (LoginConfig.debugMode) {
					Logger.debug("NaverLoginOAuth|OAuth1LoginStartActivity", "mSelectedId : " + this.selectedId);
				}

				if (!TextUtils.isEmpty(this.selectedId)) {
					// Returning here keeps the cancel below from finishing the activity while the
					// token request runs.
					urlUtil.requestAccessTokenAsync(context, "idSelected", loginParams, progressIndicator, userAgent, consumerName, consumerKey, selectedId);

					return;
				}
			}
			this.urlUtil.finishWithError(this, OAuth1WebViewUrlUtil.resultErrorCode.CANCEL_FROM_LOGIN);
		}  else if (requestCode == 160) {
			if(data == null) {
				this.urlUtil.finishWithError(this, OAuth1WebViewUrlUtil.resultErrorCode.CANCEL_FROM_WEBVIEW);
			} else {
				setResult(resultCode, data);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 타임 스탬프는 액티비티 생성과 동시에 한번만 붙임.
		if (TextUtils.isEmpty(this.requestTimestamp)) {
			// Used only to tag this request's debug logs.
			this.requestTimestamp = String.valueOf(System.currentTimeMillis());
		}

		this.initLoginParams();

		// 기본 결과값은 취소로 설정
		this.setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// Restored before onResume, so a recreated activity skips startLogin.
			this.loginActivityStarted = savedInstanceState.getBoolean("IsLoginActivityStarted");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!this.loginActivityStarted) {
			this.loginActivityStarted = true;
			this.startLogin();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("IsLoginActivityStarted", this.loginActivityStarted);
	}
}
