/*
 * Account-add screen for OAuth logins: it refuses domain-format ids and otherwise runs a normal
 * login through the base class. The consumer's display name comes from the server lookup, the
 * "app_name_from_server" extra or saved state, falling back to the intent's "app_name", and is
 * shown in an HTML-escaped description that is hidden when no name is known. Orientation is locked
 * to portrait unless SdkVersionChecker decides otherwise for the calling SDK version; the version
 * and that choice are kept across recreation.
 */
package com.nhn.android.naverlogin;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.ConsumerNameCallBack;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.proguard.ThirdPartyLoginConnection;
import com.nhn.android.login.ui.NLoginGlobalDefaultAddIdActivity;
import com.nhn.android.naverlogin.util.SdkVersionChecker;
import com.nhn.android.naverlogin.data.OAuthLoginString;

public class OAuthLoginAddSimpleIdActivity extends NLoginGlobalDefaultAddIdActivity implements View.OnClickListener {
	private String sdkVersion;

	private String consumerKey; // callback에서 사용할 소비사 key.
	private String appName; // 소비사 업체명. (필수)
	private String appNameFromServer; // 소비사 업체명. (서버에서 가져오는 값)

	private boolean fixActivityPortrait = true; // default는 세로화면 고정.

	private void loadIntentData(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			this.appNameFromServer = savedInstanceState.getString("appname_from_server");

		if (getIntent() != null) {
			this.appName = getIntent().getStringExtra("app_name");
			this.consumerKey = getIntent().getStringExtra("consumer_key"); 
			if (TextUtils.isEmpty(this.appNameFromServer)) { // 입력된 것이 없을 때만 값 유지.
				this.appNameFromServer = getIntent().getStringExtra("app_name_from_server");
			}
		}

		// A server name overrides app_name whichever source it came from.
		if (!TextUtils.isEmpty(this.appNameFromServer)) {
			this.appName = this.appNameFromServer;
		}
	}

	private void showSimpleIdDesc(String appNameFromServer) {
		if (!TextUtils.isEmpty(appNameFromServer))
			this.appName = appNameFromServer;

		// With no name at all the description block is hidden instead of showing an empty
		// placeholder.
		if (TextUtils.isEmpty(this.appName)) {
			this.mLayoutSimpleIdDesc.setVisibility(View.GONE);
		} else {
			this.mLayoutSimpleIdDesc.setVisibility(View.VISIBLE);
			this.mTvSimpleIdDesc.setText(Html.fromHtml(String.format(mContext.getString(R.string.naveroauthlogin_str_login_desc),
					TextUtils.htmlEncode(this.appName))));
		}
	}

	@Override
	protected void initData() {
		super.initData();
		if (getIntent() != null) {
			this.sdkVersion = getIntent().getStringExtra("oauth_sdk_version");
			// 호출한 SDK 버전에 따라 세로화면 고정 여부를 정함
			this.fixActivityPortrait = SdkVersionChecker.shouldFixPortrait(this.sdkVersion);
		}
	}

	@Override
	protected void onClickForAddId(final String userId, String userPw) {
		// IDs in the format AccountIdUtil.isDomainIdFormat accepts are refused with the group-ID
		// message instead of attempting login.
		if (AccountIdUtil.isDomainIdFormat(userId))
			showConfirmDlgNoTitleOneBtn(mContext, OAuthLoginString.naveroauthlogin_string_group_id_not_available.getString(mContext));
		else
			tryDoNormalLogin(userId, userPw, "", "", false, false, true, mNaverLoginConnectionCallBack);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.loadIntentData(savedInstanceState);

		// The field defaults to true, so portrait is locked unless initData changed it.
		if (this.fixActivityPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 세로화면 고정

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {

			this.sdkVersion = savedInstanceState.getString("SdkVersionCalledFrom");
			// These are restored and loadIntentData is run again, so a server name saved before
			// recreation is kept over the intent's extras.
			this.fixActivityPortrait = savedInstanceState.getBoolean("IsFixActivityPortrait");
		}

		this.loadIntentData(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("appname_from_server", this.appNameFromServer);
		outState.putString("SdkVersionCalledFrom", this.sdkVersion);
		outState.putBoolean("IsFixActivityPortrait", this.fixActivityPortrait);
	}

	@Override
	protected void updateView() {      
		// The list is refreshed first with mPassedId; the description then shows the best known
		// name at once and, when the server name is still missing, is redrawn after the lookup
		// returns.
		this.mSimpleIdListView.onResume(this.mPassedId); 

		if (TextUtils.isEmpty(this.appNameFromServer)) {

			showSimpleIdDesc(appName);


			// The lookup repeats on every updateView until a non-empty name is stored.
			ThirdPartyLoginConnection.requestConsumerInfo(mContext, consumerKey, new ConsumerNameCallBack() {
				@Override
				protected void onReceiveConsumerName(String consumerName) {
					super.onReceiveConsumerName(consumerName);
					appNameFromServer = consumerName;

					showSimpleIdDesc(appNameFromServer);
				}
			});
		} else {


			showSimpleIdDesc(this.appNameFromServer);
		}

	}

}
