/*
 * Shows the stored simple-login accounts for an OAuth 1.0a consumer and returns the one the user
 * picks to the caller as a "selected_id" result. onCreate loads the app name from the intent or
 * saved state, builds the list, add-button and description views, and opens the add-account screen
 * when no account is stored. onResume refreshes those views and, until a name has come back, asks
 * the server for the consumer's name and rewrites the list description with it. Results from the
 * add-account screen (request code 128) are passed on as this activity's own result before it
 * finishes.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.ConsumerNameCallBack;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.proguard.ThirdPartyLoginConnection;
import com.nhn.android.login.ui.NLoginGlobalDefaultActivity;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdAddButtonView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdDescriptionView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdListView;
import com.nhn.android.login.util.DeviceAppInfo;

import java.util.ArrayList;

public class OAuth1LoginSelectSimpleIdActivity extends NLoginGlobalDefaultActivity {
	/**
	 * Bundle key under which onSaveInstanceState stores appNameFromServer and loadIntentData reads
	 * it back.
	 */
	private final String appNameFromServerKey = "appname_from_server"; 
	
	private NLoginTabletSimpleIdListView simpleIdListView;
	private NLoginTabletSimpleIdAddButtonView simpleIdAddButtonView;
	private NLoginTabletSimpleIdDescriptionView simpleIdDescriptionView;
	
	private String appName;
	/**
	 * Consumer name returned by the server; once non-empty it replaces appName and stops onResume
	 * from asking again.
	 */
	private String appNameFromServer; 
	private String consumerKey; 
	
	private TextView debugInfoView;

	/**
	 * Set before the add-account screen is launched so refreshSimpleIdViews does not launch it a
	 * second time when no accounts remain; nothing here clears it.
	 */
	private boolean addSimpleIdActivityStarted;

	private void initViews() {
		this.simpleIdListView = (NLoginTabletSimpleIdListView) findViewById(R.id.nloginresource_simpleid_listview);
		// The description string has one placeholder; the name is HTML-escaped before insertion
		// because the result is parsed by Html.fromHtml, so characters such as < or & in a name
		// are shown as text instead of being read as markup.
		this.simpleIdListView.setConfig(this, Html.fromHtml(String.format(mContext.getString(R.string.naveroauthlogin_str_login_desc),
								htmlEncodeName(this.appName))), null , false , false);
		// The first handler runs when an id is chosen and ends the screen with it; the second runs
		// after the list changes and redraws the views.
		this.simpleIdListView.setListViewClickHandler(new NLoginTabletListViewClickHandler() { 
			 
			@Override
			public void run(String effectiveId) {
				Intent intent = new Intent();
				// The caller receives the id after AccountIdUtil.getEffectiveId, not the raw value
				// from the list.
				intent.putExtra("selected_id", AccountIdUtil.getEffectiveId(effectiveId));
		    	
				// 선택된 id를 결과로 넘겨, 호출한 쪽에서 로그인을 진행하도록 함
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}, new NLoginTabletListViewClickHandler() { 
			@Override 
			public void run(String effectiveId) {
				/*
				 * simple id 삭제 및 추가/변경 시 구현
				 */
				refreshSimpleIdViews();
			}
		});
		
		this.simpleIdAddButtonView = (NLoginTabletSimpleIdAddButtonView) findViewById(R.id.nloginresource_simpleid_add_btn);
		this.simpleIdAddButtonView.setOnAddBtnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// Adding is allowed only while the stored account count is under the limit
				// AccountUtil checks; otherwise a popup tells the user no more can be added.
				if (AccountUtil.isAccountCountBelowLimit(mContext))
					startAddSimpleIdActivity();
				else
					showCannotAddSimpleIdPopup(true);
			}
		});

		this.simpleIdDescriptionView = (NLoginTabletSimpleIdDescriptionView) findViewById(R.id.nloginresource_simpleid_description_view); 
		
	}

	private static String htmlEncodeName(String name) {
		// Null passes through as null rather than being encoded.
		return name == null ? null : TextUtils.htmlEncode(name);
	}

	private void loadIntentData(Bundle savedInstanceState) {
		// Saved state is read first and the intent second, yet a non-empty server name still wins
		// over the intent's "app_name", e.g. intent "MyApp" plus saved "My App Inc." shows "My App
		// Inc.".
		if (savedInstanceState != null)
    		this.appNameFromServer = savedInstanceState.getString(this.appNameFromServerKey);
		
		if (getIntent() != null) {
	    	this.appName = getIntent().getStringExtra("app_name");
			this.consumerKey = getIntent().getStringExtra("consumer_key"); 
		}
		
		if (!TextUtils.isEmpty(this.appNameFromServer)) {
    		this.appName = this.appNameFromServer;
    	}
		
	}
	
	/**
	 * updateViews 등 기타 삭제, 추가, 변경 후 처리사항을 여기에.. 작업해주세요.
	 */
	private void refreshSimpleIdViews() {
		// With zero stored accounts there is nothing to pick from, so the add screen opens, unless
		// this activity already opened it once.
		if (AccountUtil.getAllAccountIds().size() <= 0 && !this.addSimpleIdActivityStarted)
			startAddSimpleIdActivity();
		
		// The views are refreshed even when the add screen was just launched.
		this.simpleIdListView.onResume(null);
		this.simpleIdAddButtonView.onResume();
		this.simpleIdDescriptionView.onResume(); 
	}
	
	private void startAddSimpleIdActivity() {
		Intent intent = new Intent(this, OAuthLoginAddSimpleIdActivity.class);
    	Intent nowIntent = getIntent();
    	if (nowIntent != null) {
    		// Every extra the caller sent is forwarded, plus the server name, so the add screen
    		// can skip its own name lookup when that name is known.
    		intent.putExtras(nowIntent.getExtras());
    		intent.putExtra("app_name_from_server", this.appNameFromServer);
    	}
    	
    	// 128 is the same code startLoginActivity uses for this screen; the result is handled in
    	// onActivityResult.
    	this.addSimpleIdActivityStarted = true;
    	this.startActivityForResult(intent, 128);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A failed web-auth result carries code, title and text extras; the title and text are
		// shown to the user and, since this request code is excluded below, the screen stays open.
		if (requestCode == NLoginGlobalUIManager.LoginRequestCodeType.WEBVIEW_ACTIVITY) {
			if (resultCode == NLoginGlobalUIManager.LoginResponseCodeType.WEBAUTH_RESULT_FAIL) {
				String loginResCode = data.getStringExtra("RESULT_CODE");
				String errorTitle = data.getStringExtra("RESULT_TITLE");
				String errorText = data.getStringExtra("RESULT_TEXT");

				if (LoginConfig.debugMode) {
					Logger.debug("NaverLoginOAuth|OAuth1LoginSelectSimpleIdActivity", "loginResCode:" + loginResCode + ", resultText:" + errorText);
				}
				
				this.showErrorMsg(errorTitle, errorText);
			}
		}

		// Whatever the add screen returns, this screen finishes; it forwards the selected id as
		// RESULT_OK only when at least one account now exists and extras came back, otherwise the
		// caller sees whatever result was set before, by default RESULT_CANCELED.
		if (requestCode == 128) {
			try {
				ArrayList<String> accounts = AccountUtil.getAllAccountIds();
				if (accounts != null && accounts.size() > 0 && data != null && data.getExtras() != null) {
					String selectedId = data.getExtras().getString("selected_id");
					if (LoginConfig.debugMode) {
						Logger.debug("NaverLoginOAuth|OAuth1LoginSelectSimpleIdActivity", "onActivityResult:success");
						Logger.debug("NaverLoginOAuth|OAuth1LoginSelectSimpleIdActivity", "dataextra:" + data.getExtras());
						Logger.debug("NaverLoginOAuth|OAuth1LoginSelectSimpleIdActivity", "selected_id:" + selectedId);
					}
					Intent intent = new Intent();
					intent.putExtra("selected_id", selectedId);
					setResult(Activity.RESULT_OK, intent);
				}
				this.finish();
			} catch (Exception e) {
			}
		} else if (requestCode != NLoginGlobalUIManager.LoginRequestCodeType.WEBVIEW_ACTIVITY){
			// Any other request code also ends this screen.
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.nloginresource_activity_simple_signin);
		
		// Data is loaded before initViews because the list description is formatted from appName.
		this.loadIntentData(savedInstanceState);
		
		this.initViews();
		
		try {
			ArrayList<String> accounts = AccountUtil.getAllAccountIds();
			// Opening the add screen here sets addSimpleIdActivityStarted, so the refresh in the
			// onResume that follows does not start it again.
			if (accounts == null || accounts.size() <= 0) {
				startAddSimpleIdActivity();
			}
		} catch (Exception e) {
		}
		
		if (LoginConfig.debugMode) { 
			// 현재 dpi 정보 보기
			this.debugInfoView = (TextView) findViewById(R.id.nloginresource_common_dpi_checker);
			this.debugInfoView.setText(debugInfoView.getText() + "|" + DeviceAppInfo.getApplicationName(mContext) + "| OAuth1.0a");

		}
	} 
	
	@Override
	protected void onLoginEventDefaultHandlerForSignInActivity(boolean isSigningIn, LoginType loginType,
			String effectiveId, LoginResult result) {
		super.onLoginEventDefaultHandlerForSignInActivity(isSigningIn, loginType, effectiveId, result);
		if (LoginConfig.debugMode) {
			Logger.debug("NaverLoginOAuth|OAuth1LoginSelectSimpleIdActivity", "onLoginEventDefaultHandlerForSignInActivity() isSigningIn?" + isSigningIn + ", fullId :" + effectiveId);
		}
	}

	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Views refresh before super.onResume runs.
		this.refreshSimpleIdViews();

		super.onResume();
		if (LoginConfig.debugMode) {
			Logger.debug("NaverLoginOAuth|OAuth1LoginSelectSimpleIdActivity", "onResume()");
		}
		
		// The lookup is repeated on every resume until a non-empty name arrives; the callback
		// stores it in appNameFromServer, which onSaveInstanceState then keeps across recreation.
		if (TextUtils.isEmpty(this.appNameFromServer)) {
			
			ThirdPartyLoginConnection.requestConsumerInfo(mContext, this.consumerKey, new ConsumerNameCallBack() {
				@Override
				protected void onReceiveConsumerName(String consumerName) {
					super.onReceiveConsumerName(consumerName);
					appNameFromServer = consumerName; 
					
					simpleIdListView.updateListDescription(Html.fromHtml(String.format(mContext.getString(R.string.naveroauthlogin_str_login_desc),
							htmlEncodeName(appNameFromServer))));					
				}
			});
			
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// A null name is saved as null, and loadIntentData then keeps the intent's app_name.
		outState.putString(this.appNameFromServerKey, this.appNameFromServer);
	}
	
}
