/*
 * Screen that lists the saved simple-login ids for an OAuth request and tells the user which app
 * is asking. The app name comes from the intent's "app_name" extra. A name fetched from the server
 * replaces it, and that fetched name is kept across recreation through the instance state. When no
 * server name exists yet, onResume asks for one by consumer key and rewrites the list description.
 * Adding an id forwards the launching intent's extras to the add-id screen.
 */
package com.nhn.android.naverlogin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.ConsumerNameCallBack;
import com.nhn.android.login.proguard.ThirdPartyLoginConnection;
import com.nhn.android.login.ui.NLoginGlobalDefaultSelectSimpleIdActivity;
import com.nhn.android.naverlogin.util.SdkVersionChecker;

public class OAuthLoginSelectSimpleIdActivity extends NLoginGlobalDefaultSelectSimpleIdActivity
{

	/**
	 * Bundle key for the server-provided app name, shared by initData, onRestoreInstanceState and
	 * onSaveInstanceState.
	 */
	private final String appNameKey = "appname_from_server";
	private String appNameFromServer;
	private String appName;
	private String consumerKey;
	private String sdkVersion;

	private boolean isPortraitFixed = true;

	/**
	 * Escapes the name so characters such as < or & display as text instead of being parsed as
	 * markup by Html.fromHtml; null passes through unchanged.
	 */
	private static String encodeAppName(String name)
	{
		return name == null ? null : TextUtils.htmlEncode(name);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			appNameFromServer = savedInstanceState.getString(appNameKey);
		}
		
		if (getIntent() != null)
		{
			appName = getIntent().getStringExtra("app_name");
			consumerKey = getIntent().getStringExtra("consumer_key");
			
			sdkVersion = getIntent().getStringExtra("oauth_sdk_version");

			// The SDK version reported by the caller decides whether onCreate locks the screen to
			// portrait.
			if(SdkVersionChecker.shouldFixPortrait(sdkVersion))
				isPortraitFixed = true;
			else
				isPortraitFixed = false;
			
		}

		// A name already received from the server takes priority over the one passed in the
		// intent.
		if (!TextUtils.isEmpty(appNameFromServer))
		{
			appName = appNameFromServer;
		}
		
		mDescriptionOfListView = Html.fromHtml(String.format(mContext.getString(R.string.naveroauthlogin_str_login_desc), encodeAppName(appName)));
		mResourceDescriptionOfBtnAddId = R.string.nloginresource_signin_simple_login_other;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		if (isPortraitFixed) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null)
		{
			// Restores the same values that onSaveInstanceState writes, so a recreated screen
			// keeps its fetched name and orientation choice.
			appNameFromServer = savedInstanceState.getString(appNameKey);
			sdkVersion = savedInstanceState.getString("SdkVersionCalledFrom");
			isPortraitFixed = savedInstanceState.getBoolean("IsFixActivityPortrait");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		

		// The server is queried only while no name has been received, so a restored state with a
		// saved name skips the request.
		if (TextUtils.isEmpty(appNameFromServer))
		{
			ThirdPartyLoginConnection.requestConsumerInfo(mContext, consumerKey, new ConsumerNameCallBack() {

				@Override
				protected void onReceiveConsumerName(String appName) {
					super.onReceiveConsumerName(appName);
					// Storing the name here lets the next onResume skip the query and lets
					// onSaveInstanceState keep it.
					appNameFromServer = appName;
					mSimpleIdListView.updateListDescription(Html.fromHtml(String.format(mContext.getString(R.string.naveroauthlogin_str_login_desc), encodeAppName(appNameFromServer))));
				}
				
			});
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(appNameKey, appNameFromServer);
		outState.putString("SdkVersionCalledFrom", sdkVersion);
		outState.putBoolean("IsFixActivityPortrait", isPortraitFixed);
	}
	
	@Override
	protected void startAddIdActivity() {

		Intent i = new Intent(this, OAuthLoginAddSimpleIdActivity.class);
		
		Intent originIntent = getIntent();
		if (originIntent != null)
		{
			// Copies every extra from the launching intent, including app name and consumer key,
			// so the add-id screen describes the same app.
			i.putExtras(originIntent.getExtras());
		}

		// The stored version is added again after the copy, so a value restored from saved state
		// takes precedence over the intent's extra.
		if (!TextUtils.isEmpty(sdkVersion)) {
			i.putExtra("oauth_sdk_version", sdkVersion);
		}		
		startActivityForResult(i, REQUEST_CODE_FOR_ADD_ID);
	}

}
