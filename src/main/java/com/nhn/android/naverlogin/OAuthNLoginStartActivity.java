/*
 * Starts an OAuth login. It reads the client id, callback URL and state from the launching intent.
 * It then either runs a token request right away for the single logged-in account, or first sends
 * the user to the select-id screen (request code 128) or the add-id screen (144). TokenTask sends
 * the signed login request for the chosen id in the background, follows script redirects in the
 * returned page, and then opens the in-app browser (160) with the final URL and page.
 * onActivityResult links these steps: an id returned from 128 or 144 starts a new TokenTask, and
 * the browser's result becomes this activity's result. loginActivityStarted, which is kept across
 * recreation, makes onResume start the flow only once.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.LoginQueryBuilder;
import com.nhn.android.login.proguard.NLoginGlobalDeviceAccountManager;
import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.ui.NLoginGlobalAppActiveCheckActivity;
import com.nhn.android.naverlogin.connection.OAuthLoginConnection;
import com.nhn.android.naverlogin.connection.url.OAuthLoginUrlBuilder;
import com.nhn.android.naverlogin.data.LoginParams;
import com.nhn.android.naverlogin.data.OAuthLoginString;
import com.nhn.android.naverlogin.ui.OAuthLoginInAppBrowserActivity;
import com.nhn.android.naverlogin.ui.ProgressIndicator;
import com.nhn.android.naverlogin.ui.UrlRedirectHandler;
import com.nhn.android.naverlogin.util.SdkVersionChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OAuthNLoginStartActivity extends NLoginGlobalAppActiveCheckActivity
{

	/**
	 * Shown in onPreExecute and hidden in openInAppBrowser, so it spans the whole background
	 * request.
	 */
	private ProgressIndicator progressIndicator = new ProgressIndicator();
	/**
	 * Set to this activity in initFromIntent; TokenTask relies on it for requests, strings and
	 * starting activities.
	 */
	private Context context;
    private LoginParams loginParams;
    private String selectedId;
    /**
     * Guards onResume so returning from a child screen does not restart the flow.
     */
    private boolean loginActivityStarted = false;
    
    /**
     * Set only when the current login is a non-group id that is also among the saved accounts;
     * null otherwise.
     */
    private String loggedInId;
    
    private String appName;
    private String consumerKey;
    private String sdkVersion;

	private boolean isPortraitFixed = true;
	
    /**
     * Runs the login request off the main thread and opens the in-app browser with the result;
     * requestType ("sso" or "idSelected") picks the progress message and what happens on an
     * invalid-token redirect.
     */
    class TokenTask extends AsyncTask<String, Void, ResponseData> {

    	private String requestType;
    	private String agreeFormUrl;
    	private String agreeFormContent;

    	private TokenTask() {
    	}

		/**
		 * Params are client id, secret, callback URL and account id, in that order; only index 3
		 * is read here, and the other values come from loginParams. Returns null when a redirect
		 * has already been handled elsewhere, so no browser opens.
		 */
		protected ResponseData requestLogin(String... params) {

			String id = params[3];
			
			String deviceId = NLoginGlobalDeviceAccountManager.getInstance().getDeviceId(context);

			String url = new OAuthLoginUrlBuilder().getLoginUrl(loginParams.getClientId(), loginParams.getState(), loginParams.getCallbackUrl(), deviceId);
			String token = AccountUtil.getToken(id);
			String tokenSecret = AccountUtil.getTokenSecret(id);
			
			String header = null;
			try {
				// If building the auth header fails, the request is still sent with a null header.
				header = new LoginQueryBuilder(context).getAuthHeader(token, tokenSecret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ResponseData response = OAuthLoginConnection.requestWithHeader(context, url, null, null, header);
			
			if (LoginConfig.debugMode) {
				Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "selected id :" + id);
				Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "loginUrl:" + url);
				Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "mStatusCode:" + response.mStatusCode);
				Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "mcontent:" + response.mContent);
			}

			agreeFormUrl = url;
			// cnt is checked before it is incremented, so at most six script redirects are
			// followed; on the seventh the latest response is returned as is, with agreeFormUrl
			// still set to the first URL.
			int cnt = 0;
			String currentUrl = url;
			
			// follow script redirects (location.replace) in the returned page, a limited number of times
			while(response.mContent.contains("location.replace")){
				
				if(cnt > 5) return response;
				cnt++;
				
				if (LoginConfig.debugMode) {
					Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "request cnt: " + cnt);
				}
				
				// Non-greedy match with DOTALL captures the first quoted argument of
				// location.replace, even across line breaks.
				Pattern p = Pattern.compile("location.replace\\(\"(.*?)\"\\)", Pattern.DOTALL);
				Matcher m = p.matcher(response.mContent);

				url = "";
				if(m.find()){
					url = m.group(1);
				}
				
				// No URL could be taken out of the page, so the loop stops and the current page is
				// treated as final.
				if(TextUtils.isEmpty(url)){
					break;
				}
				
				// Only relative paths under /login/noauth/ get the host prefixed; any other
				// relative URL is requested unchanged.
				if(!url.startsWith("http")){
					if(url.startsWith("/login/noauth/")){
						url = "https://nid.naver.com" + url;
					}
				}
				
				
				if (LoginConfig.debugMode) {
					Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "url:" + url);
				}
				
				// An invalid-token redirect sends an "sso" request back to id selection; any other
				// request type goes to the add-id screen with the selected id and an error text.
				if(UrlRedirectHandler.isInvalidTokenUrl(context, currentUrl, url, loginParams)){
					if (requestType.equalsIgnoreCase("sso")) {
						startSelectOrAddIdActivity();
					} else {
						//다른아이디 경로로 들어온경우
						startAddIdActivityWithError(context, true, true, selectedId, null, OAuthLoginString.naveroauthlogin_string_token_invalid.getString(context), appName, consumerKey, sdkVersion);
					}
					
					return null;
				}
				// When the redirect handler has already dealt with the URL, null stops the flow
				// here.
				if(UrlRedirectHandler.handleRedirectUrl(context, currentUrl, url, loginParams)){
					return null;
				}
				
				response = OAuthLoginConnection.request(context, url, null, null);

				if (LoginConfig.debugMode) {
					Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "mStatusCode:" + response.mStatusCode);
					Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "mcontent:" + response.mContent);
				}
				
				currentUrl = url;
				
			}

			// Records the last URL actually loaded and its page, which openInAppBrowser passes on.
			agreeFormUrl = currentUrl;
			agreeFormContent = response.mContent;
			
			return response;


		}
		
		protected void openInAppBrowser(ResponseData response) {
			// The progress indicator is hidden even when the response is null.
			progressIndicator.hideProgress();

			if (null != response) {
				Intent i = new Intent(context, OAuthLoginInAppBrowserActivity.class);

				if (LoginConfig.debugMode) {
					Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "mAgreeFormUrl:" + agreeFormUrl);
					Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "mAgreeFormContent:" + agreeFormContent);
				}

				i.putExtra("ClientId", loginParams.getClientId());
				i.putExtra("state", loginParams.getState());
				i.putExtra("ClientCallbackUrl", loginParams.getCallbackUrl());
				i.putExtra("agreeFormUrl", agreeFormUrl);
				
				if (!TextUtils.isEmpty(sdkVersion)) {
					i.putExtra("oauth_sdk_version", sdkVersion);
				}		
					
				// The page content is sent only when the final URL is not the allow_oauth.nhn
				// page; for that page the browser receives only the URL.
				if (agreeFormUrl == null || !agreeFormUrl.startsWith("https://nid.naver.com/login/noauth/allow_oauth.nhn")) {
					i.putExtra("agreeFormContent", agreeFormContent);
				}

				((Activity) context).startActivityForResult(i, 160);
				
			}
		}
		
		public void setRequestType(String type) {
			requestType = type;
		}

		@Override
		protected ResponseData doInBackground(String... params) {
			return requestLogin(params);
		}

		@Override
		protected void onPostExecute(ResponseData result) {
			openInAppBrowser(result);
		}

		@Override
		protected void onPreExecute() {

			// Used when the localized string lookup below throws.
			String message = "Signing in";
			
			try {
				// For "sso" the message names the device account; otherwise the library's own
				// string is used.
				if ("sso".equalsIgnoreCase(requestType)) {
					String account = NLoginGlobalDeviceAccountManager.getAccountName(context);
					message = String.format(OAuthLoginString.naveroauthlogin_string_getting_token.getString(context), account);
				} else {
					message = OAuthLoginString.naveroauthlogin_string_getting_token.getStringInLib(context);
				}
			} catch (Exception e1) {
				Logger.logException(e1);
			}
			
			progressIndicator.showProgress(context, message, null);
		}
    	
    }

	/**
	 * Opens the add-id screen with an error shown and request code 144, so its result also arrives
	 * in onActivityResult; the context must be an Activity.
	 */
	public static void startAddIdActivityWithError(Context context, boolean isIdFieldEnable, boolean showSimpleIdListView, String selectedId, String title, String text, String appName, String consumerKey, String sdkVersion)
    {
        Intent i = new Intent(context, OAuthLoginAddSimpleIdActivity.class);
        i.putExtra("is_id_field_enable", isIdFieldEnable);
        i.putExtra("id", selectedId);
        i.putExtra("show_simpleid_listview", showSimpleIdListView);
        i.putExtra("error_msg_title", title);
        i.putExtra("error_msg_text", text);
        i.putExtra("app_name", appName);
        i.putExtra("consumer_key", consumerKey);

		if (!TextUtils.isEmpty(sdkVersion)) {
			i.putExtra("oauth_sdk_version", sdkVersion);
		}		
				
        ((Activity) context).startActivityForResult(i, 144);
    }
	
	/**
	 * Without parameters the activity just finishes, keeping the canceled result set in onCreate.
	 */
	private void startLoginFlow() {

    	if (loginParams == null) {
    		finish();
    		return;
    	}
    	
    	// A direct token request needs exactly one saved account and a valid logged-in id; for
    	// example, with two saved accounts the picker is shown even when the user is logged in.
    	if (AccountUtil.getAllAccountIds().size() != 1 || TextUtils.isEmpty(loggedInId)) {

    		startSelectOrAddIdActivity();
    		return;
    	}

    	TokenTask task = new TokenTask();
		task.setRequestType("sso");
    	// The logged-in id goes in slot 3, which requestLogin reads as the account id.
    	task.execute(loginParams.getClientId(), loginParams.getClientSecret(), loginParams.getCallbackUrl(), loggedInId);
	}

	/**
	 * With at least one saved account the select screen (128) opens; with none, the add-id screen
	 * (144) opens. Empty extras are left out.
	 */
	private void startSelectOrAddIdActivity() {
		
		Intent intent = null;
		int requestCode = 0;
		if (AccountUtil.getAllAccountIds().size() > 0) {

			intent = new Intent(this, OAuthLoginSelectSimpleIdActivity.class);
			requestCode = 128;
		} else {
			intent = new Intent(this, OAuthLoginAddSimpleIdActivity.class);
			requestCode = 144;
		}

		if (!TextUtils.isEmpty(appName)) {
			intent.putExtra("app_name", appName);
		}

		if (!TextUtils.isEmpty(consumerKey)) {
			intent.putExtra("consumer_key", consumerKey);
		}

		if (!TextUtils.isEmpty(sdkVersion)) {
			intent.putExtra("oauth_sdk_version", sdkVersion);
		}		

		startActivityForResult(intent, requestCode);

	}

	
	/**
	 * Reads the request from the launching intent; the client id also serves as the consumer key
	 * used for the app-name lookup.
	 */
	private void initFromIntent() {

		Intent intent = getIntent();
		if (intent == null) {
			loginParams = null;
		} else {
			String clientId = intent.getStringExtra("ClientId");
			String callbackUrl = intent.getStringExtra("ClientCallbackUrl");
			String state = intent.getStringExtra("state");
			
			appName = intent.getStringExtra("app_name");
			consumerKey = clientId;
			sdkVersion = intent.getStringExtra("oauth_sdk_version");

			if(SdkVersionChecker.shouldFixPortrait(sdkVersion))
				isPortraitFixed = true;
			else
				isPortraitFixed = false;

			// A null intent leaves loginParams null, which makes startLoginFlow finish.
			loginParams = new LoginParams(clientId, null, callbackUrl, state);
		}

		context = this;
		loggedInId = getLoggedInEffectiveId();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFromIntent();

		if (isPortraitFixed) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        // Canceled is the default result, so any exit that does not set one reports cancel to the
        // caller.
        setResult(RESULT_CANCELED);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
		if (savedInstanceState != null)
		{
			// Keeping the started flag means a recreated activity does not run the login flow a
			// second time.
			loginActivityStarted = savedInstanceState.getBoolean("IsLoginActivityStarted");
			sdkVersion = savedInstanceState.getString("SdkVersionCalledFrom");

			isPortraitFixed = savedInstanceState.getBoolean("IsFixActivityPortrait");
		}

    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (!loginActivityStarted)
    	{
    		loginActivityStarted = true;
    		startLoginFlow();
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putBoolean("IsLoginActivityStarted", loginActivityStarted);
    	outState.putString("SdkVersionCalledFrom", sdkVersion);
    	outState.putBoolean("IsFixActivityPortrait", isPortraitFixed);

    }
	
	private String getLoggedInEffectiveId() {
		
		String effectiveId = null;
		
		// Returns null when not logged in, when the id is empty or a group id, or when the id has
		// no saved account.
		if (!NLoginManager.isLoggedIn()) {
			return  null;
		}
		
		effectiveId = NLoginManager.getEffectiveId();
		
		if(TextUtils.isEmpty(effectiveId) || NLoginManager.isGroupId()){
			return  null;
		}

		if (AccountUtil.hasAccount(effectiveId))
			return effectiveId;
		
		return  null;
		
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

		if (LoginConfig.debugMode) {
			Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "requestCode:"+ requestCode + ", resultCode:"+resultCode);
		}

    	// 128 and 144 come from the select and add-id screens; a non-empty "selected_id" starts an
    	// "idSelected" token request, and anything else cancels.
    	if (requestCode == 128 || requestCode == 144) {
    		if (LoginConfig.debugMode) {
    			Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "data : "+ data);
    		}
    		
			if (null != data) {
				selectedId = data.getStringExtra("selected_id");
				if (LoginConfig.debugMode) {
					Logger.debug("NaverLoginOAuth|OAuthNLoginStartActivity", "mSelectedId : "+ selectedId);
				}
				
				if (!TextUtils.isEmpty(selectedId)) {
					TokenTask task = new TokenTask();
					task.setRequestType("idSelected");
					task.execute(loginParams.getClientId(), loginParams.getClientSecret(), loginParams.getCallbackUrl(), selectedId);
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
    	} else if (requestCode == 160) {
    		if (null == data) {
    			setResult(Activity.RESULT_CANCELED);
    			finish();
    		} else {
    			setResult(Activity.RESULT_OK, data);
    			finish();
    		}
    	}
	}
	

}
