/*
 * Launches the login module's screens and defines the request and result codes exchanged with the
 * calling app. Most launchers pick an activity class from LoginConfig, falling back to a built-in
 * class when that field is null. They then fill intent extras and start the screen from the
 * context, cast to Activity, then apply LoginConfig's transition animations when enabled. Other
 * helpers inspect running tasks or the calling activity to tell whether a login screen is already
 * showing. They also decide whether simple login and the logout popup can be offered, based on the
 * simple-login switch, the login type and AccountManager access.
 */
package com.nhn.android.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.LogoutDialogTexts;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.SocialProvider;
import com.nhn.android.login.proguard.SnsLoginDefine.SnsRequestCodes;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.NLoginGlobalOneTimeLoginNumHelpActivity;
import com.nhn.android.login.ui.NLoginGlobalOneTimeLoginNumViewActivity;
import com.nhn.android.login.ui.NLoginGlobalSimpleIdAddActivity;
import com.nhn.android.login.ui.NLoginLogoutPopup;
import com.nhn.android.login.ui.activity.sns.NLoginWithFacebook;
import com.nhn.android.login.ui.activity.sns.NLoginWithLine;
import com.nhn.android.login.ui.webview.NLoginInAppBrowserActivity;

import java.util.List;

/**
 * LoginModule UI manager
 * 
 * 
 */
public class NLoginGlobalUIManager {

	/** request codes from app to login module **/
	public final static class LoginRequestCodeType {
		/** Login Module을 실행하기 위한 request code **/
		public static int ACTIVITYCODE_SIGNIN_INPUT = 400;

		/** 한번 사용 로그인 번호(OTN) 보기 **/
		public static int ACTIVITYCODE_OTN_VIEW = 200;

		/** SNS 로그인 **/
		public static int SNSLOGIN_ACTIVITY_REQUEST_CODE = SnsRequestCodes.loginRequestCode; // SNS
		
		/**
		 * These codes are public static but not final, so a host app may reassign them;
		 * startWebviewActivity starts its screen with WEBVIEW_ACTIVITY, and results come back to
		 * the caller's onActivityResult.
		 */
		public static int WEBVIEW_ACTIVITY = 2;
	}

	/** result codes from login module to app **/
	public final static class LoginResponseCodeType {
		/** 로그인 성공 **/
		public static int COMMON_RESULT_LOGIN = Activity.RESULT_OK; // -1

		/** 로그인 취소 **/
		public static int COMMON_RESULT_CANCELED = Activity.RESULT_CANCELED;

		/** 로그아웃 **/
		public static int COMMON_RESULT_LOGOUT = 300;

		/** 로그인 실패 **/
		public static int WEBAUTH_RESULT_FAIL = 500;
	}

	public static void hideKeyboard(Context context, View tokenView) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// tokenView must be attached to a window, because its window token identifies which input
		// to hide.
		inputMethodManager.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
	}
	
	public static void showKeyboard(Context context, View tokenView) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(tokenView, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 해당 context에서 직전 호출 context가 로그인 액티비티인지 여부 반환
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCalledFromSelectingIdActivities(Context context) {
		// The context must be an Activity started with startActivityForResult, since
		// getCallingActivity returns null otherwise.
		String callingActivityName = ((Activity) context).getCallingActivity().getClassName();
		// Matching is by simple-name suffix, so an activity with one of these six names counts in
		// any package.
		if (callingActivityName.endsWith(".OAuthLoginAddSimpleIdActivity") || callingActivityName.endsWith(".OAuthLoginSelectSimpleIdActivity") || callingActivityName.endsWith(".RegisterOTPAddSimpleIdActivity") || callingActivityName.endsWith(".RegisterOTPSelectSimpleIdActivity") || callingActivityName.endsWith(".NLoginGlobalDefaultSelectSimpleIdActivity") || callingActivityName.endsWith(".NLoginGlobalDefaultAddIdActivity")) {
			return true;
		}
		return false;
	}

	/**
	 * Simple 로그인 화면 노출 여부
	 * 
	 * @param context
	 * @return Simple 로그인 화면 노출 여부
	 */
	public static boolean isShowSimpleLogin(Context context) {
		// Both the config switch and AccountManager access must hold.
		if (LoginConfig.useSimpleLogin && AccountUtil.canAccessAccountManager(context)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isAlreadyRunLoginActivity(Context context) {
		try {

			final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Below Android M, only the top activity of the single most recent running task is
			// checked; from M on, each of the app's own tasks is checked, and tasks with no info
			// are skipped.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
				for (int i = 0; i < runningTaskInfos.size(); i++) {
					String topActivity = runningTaskInfos.get(i).topActivity.getClassName();
					if (isLoginActivity(topActivity)) {
						return true;
					}
				}
			} else {
				for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
					ActivityManager.RecentTaskInfo rti = task.getTaskInfo();
					if (rti == null) {
						continue;
					}
					String topActivity = rti.topActivity.getClassName();
					if (isLoginActivity(topActivity)) {
						return true;
					}
				}
			}

		} catch (Exception e) {
			// Any failure while reading tasks is logged and treated as no login screen running.
			Logger.logException(e);
		}

		return false;
	}

	private static boolean isLoginActivity(String topActivity) {
		// A null or empty name never matches.
		if (!TextUtils.isEmpty(topActivity)) {
			if (LoginConfig.debugMode) {
				Logger.debug("LoginUIManager", "topActivity:" + topActivity);
			}

			// Built-in screens match when their name appears anywhere in the top activity's class
			// name.
			if (topActivity.contains("NLoginGlobalSimpleSignInActivity") || topActivity.contains("NLoginGlobalNormalSignInActivity") || topActivity.contains("NLoginGlobalSignInInfoActivity") || topActivity.contains("NLoginInAppBrowserActivity")) {
				return true;
			} else {
				// Replaced screens match when the top activity name is contained in the configured
				// class name, so an exact fully qualified name matches.
				if (LoginConfig.normalSignInActivity != null && LoginConfig.normalSignInActivity.getName().contains(topActivity)) { // 일반 로그인
					return true;
				} else if (LoginConfig.registerOtpActivity != null && LoginConfig.registerOtpActivity.getName().contains(topActivity)) { // OTN 등록
					return true;
				} else if (topActivity.contains("NLoginGlobalNormalSignInAndRegisterOTPActivity")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 인증하기 위해 일반 로그인 액티비티 실행
	 * 
	 * @param context
	 */
	public static void startNormalSignInActivity(Context context, boolean isIdFieldEnable, String idIfIdFieldDisable, String errorMsgTitle, String errorMsgText, boolean isTokenUpdate, boolean isAuthOnly){
		// Falls back to the built-in sign-in screen when none was set through
		// replaceLoginActivities; the result returns with ACTIVITYCODE_SIGNIN_INPUT, 400 by
		// default.
		Class<?> normalSignInActivity = LoginConfig.normalSignInActivity == null ? NLoginGlobalNormalSignInActivity.class : LoginConfig.normalSignInActivity;
		Intent intent = new Intent(context, normalSignInActivity);
		intent.putExtra("is_id_field_enable", isIdFieldEnable);
		intent.putExtra("id", idIfIdFieldDisable);
		intent.putExtra("error_msg_title", errorMsgTitle);
		intent.putExtra("error_msg_text", errorMsgText);
		intent.putExtra("is_token_update", isTokenUpdate);
		intent.putExtra("is_auth_only", isAuthOnly);
		((Activity) context).startActivityForResult(intent, LoginRequestCodeType.ACTIVITYCODE_SIGNIN_INPUT);
		// overridePendingTransition has to follow the start call to affect this launch.
		if (LoginConfig.useTransitionAnimation){
			((Activity) context).overridePendingTransition(LoginConfig.enterAnim, LoginConfig.exitAnim);
		}
	}
	
	/**
	 * 한번 사용 로그인 번호(OTN) 보기 화면 실행
	 * 
	 * @param context
	 */
	public static void startOtnViewActivity(Context context){
		// A null context returns without doing anything.
		if (null == context) {
			return;
		}
		if (NLoginManager.isLoggedIn()) {
			// When isNoMoreOtnHelpPage is true, the help screen opens with NO_HISTORY, so it
			// leaves the back stack once the user moves away; otherwise the OTN view screen opens
			// directly.
			if (AppGlobals.getPreferenceManager().isNoMoreOtnHelpPage()){
				Class<?> otpHelpActivity = LoginConfig.otnHelpActivity == null ? NLoginGlobalOneTimeLoginNumHelpActivity.class:LoginConfig.otnHelpActivity;				
				Intent intent = new Intent(context, otpHelpActivity);
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_HISTORY);
				((Activity) context).startActivity(intent);
				if (LoginConfig.useTransitionAnimation){
					((Activity) context).overridePendingTransition(LoginConfig.enterAnim, LoginConfig.exitAnim);
				}
			} else {
				Class<?> otpViewActivity = LoginConfig.otnViewActivity == null ? NLoginGlobalOneTimeLoginNumViewActivity.class:LoginConfig.otnViewActivity;				
				Intent intent = new Intent(context, otpViewActivity);
				((Activity) context).startActivity(intent);
				if (LoginConfig.useTransitionAnimation){
					((Activity) context).overridePendingTransition(LoginConfig.enterAnim, LoginConfig.exitAnim);
				}
			}
		} else {
			// Without a login, a dialog with only a confirm button is shown, and confirming opens
			// the simple ID add screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			OnClickListener mOnClickListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startSimpleIdAddActivity(context);
				}
			};
			builder.setPositiveButton(LogoutDialogTexts.confirmText.getText(context), mOnClickListener);
			builder.setMessage(LogoutDialogTexts.messageText.getText(context));
			builder.show();
		}
	}
	
	public static void startSimpleIdAddActivity(Context context){
		// Uses the built-in simple ID add screen unless another was set through
		// replaceLoginActivities.
		Class<?> simpleIDAddActivity = LoginConfig.simpleIdAddActivity == null? NLoginGlobalSimpleIdAddActivity.class:LoginConfig.simpleIdAddActivity;
		Intent intent = new Intent(context, simpleIDAddActivity);
		((Activity) context).startActivity(intent);
		if (LoginConfig.useTransitionAnimation){
			((Activity) context).overridePendingTransition(LoginConfig.enterAnim, LoginConfig.exitAnim);
		}
	}
	
	/**
	 * 로그아웃 팝업 실행
	 * 
	 * @param context
	 * @return true : 팝업실행, false : 팝업 미실행
	 */
	public static boolean startLogoutDialog(Context context, String loginId, String effectiveId, LoginType loginType, LogoutEventCallBack callback) {
		// A finishing activity cannot host the popup, so false is returned early; if this check
		// throws, the error is only logged and the method carries on.
		try {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					Logger.info("LoginUIManager", "startLogoutDialog() fail, cause activity is already finished.");
					return false;
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		// The popup is offered only for simple-login accounts with AccountManager access; every
		// other case returns false.
		if (AccountUtil.canAccessAccountManager(context) && loginType.isSimpleLogin()) {
			try {
				// For an Activity, the popup is posted to the UI thread, so true then means it was
				// queued, not that it has already appeared.
				if (context instanceof Activity) {
					// Activity 인 경우 UI 스레드에서 팝업을 띄운다.
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new NLoginLogoutPopup(context, loginId, effectiveId, callback).showLogoutPopup(effectiveId);
						}
					});

				} else {
					// A context that is not an Activity shows the popup on the calling thread.
					new NLoginLogoutPopup(context, loginId, effectiveId, callback).showLogoutPopup(effectiveId);
				}
				return true;
			} catch (Exception e) {
				// A failure while building or showing the popup is logged, and the method returns
				// false.
				Logger.logException(e);
			}
		}

		return false;
	}
	
	/**
	 * 웹뷰 기반 로그인 액티비티 실행
	 */
	public static void startWebviewActivity(Context context, String url, boolean appendParam){
		// The shorter overloads fill defaults: no auto-login, no login ID or type, and no user
		// agent.
		startWebviewActivity(context, url, appendParam, false, null, null);
	}
	
	public static void startWebviewActivity(Context context, String url, boolean appendParam, String forceId){
		startWebviewActivity(context, url, appendParam, false, null, null, forceId);
	}
	
	public static void startWebviewActivity(Context context, String url, boolean appendParam, boolean isAutoLogin, String autoLoginID, LoginType type){
		startWebviewActivity(context, url, appendParam, isAutoLogin, autoLoginID, type, null);
	}
	
	public static void startWebviewActivity(Context context, String url, boolean appendParam, boolean isAutoLogin, String autoLoginID, LoginType type, String userAgent){
		Intent intent = new Intent(context, NLoginInAppBrowserActivity.class);
		if (appendParam){
			String paramString = "?";
			// url must be non-null whenever appendParam is true, because contains is called on it.
			if (url.contains("?")){
				paramString = "&";
			}
			if (!url.contains("&ckey=") && !url.contains("?ckey=")){
				url += paramString + "ckey=" + LoginConfig.clientKey;
				paramString = "&";
			}
			if (!url.contains("&rurl=") && !url.contains("?rurl=")){
				url += paramString + "rurl=" + "http%3A%2F%2Flogin.example%2Flogin_global%2Finweb%2Ffinish";
				paramString = "&";
			}
			if (!url.contains("&url=") && !url.contains("?url=")){
				url += paramString + "url=" + "http%3A%2F%2Flogin.example%2Flogin_global%2Finweb%2Ffinish";
			}
		}
		intent.putExtra("LINK_URL_STRING", url);
		
		// The user agent extra is added only when non-empty.
		if (!TextUtils.isEmpty(userAgent)) {
			intent.putExtra("USER_AGENT", userAgent);
		}
		
		if (LoginConfig.debugMode) {
			Logger.debug("LoginUIManager", "url:" + url);
		}
		
		// type must be non-null when isAutoLogin is true, since its value is read.
		if (isAutoLogin){
			intent.putExtra("IS_FOR_LOGIN", isAutoLogin);
			intent.putExtra("LOGIN_ID", autoLoginID);
			intent.putExtra("LOGIN_TYPE", type.getValue());
		}

		((Activity) context).startActivityForResult(intent, LoginRequestCodeType.WEBVIEW_ACTIVITY);
		
		// This depends on subWebViewAnimEnabled rather than useTransitionAnimation, and it applies
		// the general enter and exit animations.
		if (LoginConfig.subWebViewAnimEnabled){
			((Activity) context).overridePendingTransition(LoginConfig.enterAnim, LoginConfig.exitAnim);
		}
	}
	
	/**
	 * Social 로그인 액티비티 실행
	 * 
	 * @param activity 현재 Activity
	 * @param provider social network type
	 */
	public static void startGetTokenActivityForResult(Activity activity, SocialProvider provider, int requestCode) {
		Intent intent = null;	
		// Each provider case prepares the SNS manager for that provider; FACEBOOK and LINE also
		// choose their dedicated login activity.
		switch (provider) {
		case FACEBOOK:
			AppGlobals.getSnsLoginManager().prepareFacebook();
			intent = new Intent(activity, NLoginWithFacebook.class);
			break;
		case LINE:
			AppGlobals.getSnsLoginManager().prepareLine();
			intent = new Intent(activity, NLoginWithLine.class);
			break;
		case WECHAT:
			AppGlobals.getSnsLoginManager().prepareWechat();
			break;
		case WEIBO:
			AppGlobals.getSnsLoginManager().prepareWeibo();
			break;
		default:
			break;
		}

		// The result comes back with the caller's requestCode, for example
		// SNSLOGIN_ACTIVITY_REQUEST_CODE.
		activity.startActivityForResult(intent, requestCode);
	}
		

}
