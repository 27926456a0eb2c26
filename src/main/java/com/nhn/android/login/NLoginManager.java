/*
 * Static entry point for login state, login, logout and the sign-in screens. Status queries
 * combine the LoginResult stored by AppGlobals' preference manager with the login cookies read
 * through CookieUtil. Network work goes to LoginProcessor and NidApiRequester. The blocking
 * ssoLogin picks a path from the stored last login type, id, result state and auto-login flag,
 * using attemptLogin for the flagged case; the non-blocking variants run ssoLogin or logout inside
 * a LoginRequestTask whose callback relays start and finish events to the caller's callback.
 * Launch methods choose the normal or simple sign-in activity from stored accounts and the static
 * fields of LoginConfig.
 */
package com.nhn.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.callback.SSOLoginCallBack;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountSyncHelper;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.LoginPreferenceManager;
import com.nhn.android.login.proguard.LoginProcessor;
import com.nhn.android.login.proguard.LoginRequestBase;
import com.nhn.android.login.proguard.LoginRequestBase.LoginRequestCallback;
import com.nhn.android.login.proguard.LoginRequestBase.LoginRequestTask;
import com.nhn.android.login.proguard.LoginResultState;
import com.nhn.android.login.proguard.LoginSsoType;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.proguard.NidApiRequester;
import com.nhn.android.login.proguard.OtpHelpPreference;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.NLoginGlobalSignInInfoActivity;
import com.nhn.android.login.ui.NLoginGlobalSimpleSignInActivity;
import com.nhn.android.login.ui.handler.NLoginGlobalUIHandlerOnActivityStarted;
import com.nhn.android.login.ui.handler.NLoginGlobalUIHandlerOnLoginSuccess;
import com.nhn.android.login.util.CookieUtil;

import java.util.concurrent.Executor;

/**
 * Has no instance state; its methods work through process-wide state in AppGlobals, LoginConfig
 * and the cookie store, so callers on different threads see the same values.
 */
public final class NLoginManager {

	/**
	 * get user login status
	 * 
	 * @return success or fail
	 */
	public static boolean isLoggedIn() {
		// Any exception from reading preferences or cookies is logged and becomes false instead of
		// reaching the caller.
		try {
			// Both must hold: a stored successful result without the login cookie counts as logged
			// out, and so does a cookie without a stored success.
			if (getLoginResultInfo().isLoginSuccess() && CookieUtil.isExistLoginCookie()) {
				return true;
			}

			// Debug output runs only on the false path and prints both inputs, showing which of
			// the two conditions failed.
			if (LoginConfig.debugMode) {
				Logger.info("LoginManager", "isLoggedIn() result : " + getLoginResultInfo());
				Logger.info("LoginManager", "isLoggedIn() has nid cookie : " + CookieUtil.hasAnyNidCookie());
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	/**
	 * get login result for user
	 * 
	 * @return {@link com.nhn.android.login.data.LoginResult.LoginResultInfo}s
	 */
	public static LoginResult.LoginResultInfo getLoginResultInfo() {

		// getLoginResult can return null when nothing is stored; a new LoginResult then supplies
		// its default info object rather than dereferencing null.
		LoginResult result = AppGlobals.getPreferenceManager().getLoginResult();

		if (result == null) {
			result = new LoginResult();
		}

		return result.mLoginResultInfo;
	}

	/**
	 * if there is a running request, then cancel it
	 */
	public static void cancelRequest() {
		// Cancels both the request-task layer and the processor layer, so a task started by
		// nonBlockingSsoLogin or nonBlockingLogout and the login or logout it runs are both
		// stopped.
		LoginRequestBase.cancel();
		LoginProcessor.cancel();
	}

	/**
	 * refresh cookie
	 * 
	 * @param context should be activity context
	 * @param flag intern par
	 * @return if cookie is exist -> true
	 */
	public static boolean refreshCookie(Context context, int flag) {
		// Nothing is sent when no login cookie exists. Unlike nonBlockingRefreshCookie, this
		// passes true as the third argument and uses the caller's flag instead of
		// LoginConfig.refreshCookieFlag.
		boolean isExist = CookieUtil.isExistLoginCookie();

		if (isExist) {
			NidApiRequester.refreshCookie(context, null, true, "refresh_cookie", null, flag);
		}

		// Reports whether the cookie existed before the request, not whether the refresh
		// succeeded.
		return isExist;
	}

	/**
	 * get library version
	 * 
	 * @return version
	 */
	public static String getVersion() {
		return "6.1.11";
	}

	/**
	 * get cookie
	 * 
	 * @return cookie string (nid_aut, nid_ses)
	 * @deprecated
	 */
	@Deprecated
	public static String getCookie() {
		// Reads the nid cookie for the domain configured in LoginConfig.cookieDomain.
		return CookieUtil.getNidCookie(LoginConfig.cookieDomain);
	}

	/**
	 * get service name defined from caller
	 * 
	 * @return caller svc
	 */
	public static String getSvc() {
		return LoginConfig.serviceName;
	}

	/**
	 * request logout
	 * 
	 * @param context
	 * @param eventCallBack to handle user event
	 */
	public static void logout(final Context context, LogoutEventCallBack eventCallBack) {
		try {

			// The id is read before LoginProcessor.logout runs and is passed to it.
			String id = getNaverFullId();

			// Without a callback, logout runs with false as its fourth argument and returns at
			// once; with a callback it passes true and is bracketed by onLogoutStart and
			// onLogoutResult.
			if (eventCallBack == null) {
				LoginProcessor.logout(context, CookieUtil.getAllNidCookie(), id, false, true, null, null);
				return;
			}

			try {
				// An Activity context gets the callback posted to its UI thread; any other context
				// gets it on the calling thread. Each notification has its own try, so a throwing
				// callback is logged and does not stop the logout.
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					final LogoutEventCallBack eventCallBackFinal = eventCallBack;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							eventCallBackFinal.onLogoutStart();
						}
					});
				} else {
					Logger.info("LoginManager", "logout() context is not activity context");
					eventCallBack.onLogoutStart();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			// When this method runs off the UI thread, onLogoutStart has only been queued by
			// runOnUiThread, so it may run after this call has begun.
			LoginProcessor.logout(context, CookieUtil.getAllNidCookie(), id, true, true, null, null);

			try {
				// onLogoutResult(true) is reported whenever LoginProcessor.logout returns without
				// throwing; its outcome is not inspected.
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					final LogoutEventCallBack eventCallBackFinal = eventCallBack;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							eventCallBackFinal.onLogoutResult(true);
						}
					});
				} else {
					Logger.info("LoginManager", "logout() context is not activity context");
					eventCallBack.onLogoutResult(true);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		} catch (Exception e) {
			// Failures from getNaverFullId, the cookie read or LoginProcessor.logout end here; a
			// caller with a callback then receives onLogoutResult(false).
			Logger.logException(e);

			if (eventCallBack != null) {
				final LogoutEventCallBack eventCallBackFinal = eventCallBack;

				try {
					if (context instanceof Activity) {
						Activity activity = (Activity) context;

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								eventCallBackFinal.onLogoutResult(false);
							}
						});
					} else {
						Logger.info("LoginManager", "logout() context is not activity context");
						eventCallBack.onLogoutResult(false);
					}
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		}
	}

	/**
	 * get nid
	 * 
	 * @return naver full id
	 */
	public static String getNaverFullId() {
		// Stays null when no result or no account info is stored.
		String naverFullId = null;
		LoginResult result = AppGlobals.getPreferenceManager().getLoginResult();

		if (result != null && result.mAccountInfo != null) {
			try {
				naverFullId = result.mAccountInfo.mNaverFullId;
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		return naverFullId;
	}

	/**
	 * get effective id
	 * 
	 * @return eff id
	 */
	public static String getEffectiveId() {
		// Same null handling as getNaverFullId, reading mEffectiveId instead.
		String effectiveId = null;
		LoginResult result = AppGlobals.getPreferenceManager().getLoginResult();

		if (result != null && result.mAccountInfo != null) {
			try {
				effectiveId = result.mAccountInfo.mEffectiveId;
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		return effectiveId;
	}

	/**
	 * check whether the logged in id is a group id
	 * 
	 * @return true if group id
	 */
	public static boolean isGroupId() {
		// Decided from the format of the full id string, not from a stored flag.
		return AccountIdUtil.isDomainIdFormat(getNaverFullId());
	}

	/**
	 * get account info of logged in
	 * 
	 * @return {@link com.nhn.android.login.data.LoginResult.AccountInfo}s
	 */
	public static LoginResult.AccountInfo getLoginAccountInfo() {
		// A missing stored result is replaced by a new LoginResult, so the return is that
		// default's mAccountInfo rather than an early null.
		LoginResult result = AppGlobals.getPreferenceManager().getLoginResult();

		if (result == null) {
			result = new LoginResult();
		}

		return result.mAccountInfo;
	}

	/**
	 * request refresh cookie and returns immediately
	 * 
	 * @param context should be activity context
	 * @return
	 */
	public static boolean nonBlockingRefreshCookie(Context context) {
		// Same cookie check as refreshCookie, but passes false as the third argument and always
		// uses LoginConfig.refreshCookieFlag.
		boolean isExist = CookieUtil.isExistLoginCookie();

		if (isExist) {
			NidApiRequester.refreshCookie(context, null, false, "refresh_cookie", null, LoginConfig.refreshCookieFlag);
		}

		return isExist;
	}

	/**
	 * request sso cookie and returns immediately. the two methods {@link SSOLoginCallBack#onSSOLoginStarted()} and
	 * {@link SSOLoginCallBack#onSSOLoginFinished(boolean, LoginResult)} of the second parameter are called, so you can
	 * manage your UI
	 * 
	 * @param context
	 * @param ssoLoginCallBack {@link SSOLoginCallBack} to handle user events
	 */
	public static void nonBlockingSsoLogin(Context context, SSOLoginCallBack ssoLoginCallBack) {
		// The task drives SsoLoginRequestCallBack: onPreExecute fires onSSOLoginStarted,
		// onDoInBackground runs the blocking ssoLogin, and onPostExecute fires onSSOLoginFinished.
		SsoLoginRequestCallBack loginRequestCallBack = new SsoLoginRequestCallBack(context, ssoLoginCallBack);

		LoginRequestTask loginRequestTask = new LoginRequestTask().setCallback(loginRequestCallBack);
		// executeOnExecutor exists only from Honeycomb; on older SDKs, or when AppGlobals supplies
		// no executor, the task's default execute() is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Executor ex = AppGlobals.getExecutor();
			if (ex != null) {
				loginRequestTask.executeOnExecutor(ex);
			} else {
				loginRequestTask.execute();
			}
		} else {
			loginRequestTask.execute();
		}
	}

	/**
	 * Adapts an SSOLoginCallBack to LoginRequestCallback. A null SSOLoginCallBack makes the pre
	 * and post steps no-ops while the login itself still runs.
	 */
	private static class SsoLoginRequestCallBack implements LoginRequestCallback {

		private Context mContext;
		private SSOLoginCallBack mSSOLoginCallBack;

		public SsoLoginRequestCallBack(Context context, SSOLoginCallBack ssoLoginCallBack) {
			this.mContext = context;
			this.mSSOLoginCallBack = ssoLoginCallBack;
		}

		@Override
		public void onPreExecute() {
			if (this.mSSOLoginCallBack == null) {
				return;
			}

			try {
				// An Activity context gets the event posted to its UI thread; otherwise it runs on
				// the thread calling onPreExecute.
				if (this.mContext instanceof Activity) {
					Activity activity = (Activity) this.mContext;
					final SSOLoginCallBack ssoLoginCallbackFinal = this.mSSOLoginCallBack;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ssoLoginCallbackFinal.onSSOLoginStarted();
						}
					});
				} else {
					Logger.info("LoginManager", "requestAutoLogin() context is not activity context");
					this.mSSOLoginCallBack.onSSOLoginStarted();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public boolean onDoInBackground() {
			// Passes a null callback, so ssoLogin fires no events itself and the caller's callback
			// is notified only through this class's pre and post steps, not twice.
			return NLoginManager.ssoLogin(this.mContext, null);
		}

		@Override
		public void onPostExecute(final boolean isSuccess, final LoginResult result) {
			if (this.mSSOLoginCallBack == null) {
				return;
			}

			try {
				if (this.mContext instanceof Activity) {
					Activity activity = (Activity) this.mContext;
					final SSOLoginCallBack ssoLoginCallbackFinal = this.mSSOLoginCallBack;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ssoLoginCallbackFinal.onSSOLoginFinished(isSuccess, result);
						}
					});
				} else {
					Logger.info("LoginManager", "requestAutoLogin() context is not activity context");
					this.mSSOLoginCallBack.onSSOLoginFinished(isSuccess, result);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * request auto login and it will be block until login finished. user might call this method in work thread or UI
	 * thread.
	 * 
	 * @param context
	 * @param ssoLoginCallBack
	 * @return if login is success return true else return false
	 */
	public static boolean ssoLogin(Context context, SSOLoginCallBack ssoLoginCallBack) {
		// Runs on the calling thread until all requests finish. Only the callback invocations are
		// moved to the UI thread, and only for an Activity context.
		LoginPreferenceManager prefMgr = AppGlobals.getPreferenceManager();

		Logger.debug("LoginManager", "ssoLogin() called");

		try {
			if (ssoLoginCallBack != null) {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					final SSOLoginCallBack ssoLoginCallbackFinal = ssoLoginCallBack;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ssoLoginCallbackFinal.onSSOLoginStarted();
						}
					});
				} else {
					try {
						Logger.info("LoginManager", "ssoLogin() context is not activity context");
						ssoLoginCallBack.onSSOLoginStarted();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}

			// These three stored values, together with the auto-login flag, select which login
			// request is made, if any.
			LoginType loginType = prefMgr.getLastLoginType();
			String autoLoginId = prefMgr.getLastLoginId();
			LoginResultState resultState = prefMgr.getLoginState();
			boolean isRequestedSsoLogin = false;

			LoginResult result = new LoginResult();
			// With SSO enabled, a set auto-login flag goes through attemptLogin. Otherwise a token
			// login is tried only when not logged in, the last type was TOKEN or GET_TOKEN, the
			// state is NORMAL and a valid token exists for the last id.
			if (LoginConfig.useSSOLogin) {
				if (prefMgr.isAutoLoginFlag()) {
					LoginResult attemptResult = attemptLogin(context, prefMgr, loginType, autoLoginId, resultState);
					if (attemptResult != null) {
						result = attemptResult;
						isRequestedSsoLogin = true;
					}
				} else {
					if (!isLoggedIn()) {
						if ((loginType.equals(LoginType.TOKEN) || loginType.equals(LoginType.GET_TOKEN))
								&& resultState.equals(LoginResultState.NORMAL)) {
							String tokenId = prefMgr.getLastLoginId();
							if (AccountUtil.isTokenValid(tokenId)) {
								isRequestedSsoLogin = true;

								// Each login request here and in attemptLogin is bracketed by
								// notifyLoginStart and notifyLoginResult with the same type and
								// id.
								AccountSyncHelper.notifyLoginStart(context, LoginType.TOKEN, tokenId);

								result = LoginProcessor.requestTokenLogin(context, tokenId,
										AccountUtil.getToken(tokenId), AccountUtil.getTokenSecret(tokenId), true, null,
										LoginSsoType.sso_nocookie);

								AccountSyncHelper.notifyLoginResult(context, LoginType.TOKEN, tokenId, result);
							}
						}
					}
				}
			} else {
				Logger.debug("LoginManager", "no sso login, " + LoginConfig.useSSOLogin);
			}

			// no login was tried but a nid cookie exists
			if (!isRequestedSsoLogin && CookieUtil.hasAnyNidCookie()) {
				Logger.debug("LoginManager", "no login try, has nid cookie");
				// Both times are in seconds. Example: last check 1000, interval 600, now 1500
				// skips the refresh; now 1601 refreshes. A stored time of 0 or less always
				// refreshes.
				long lastSsoCheckSecond = prefMgr.getLastCheckTime();
				long nowSeconds = System.currentTimeMillis() / 1000;

				if (lastSsoCheckSecond <= 0 || (nowSeconds > lastSsoCheckSecond + LoginConfig.ssoCheckIntervalSeconds)) {
					Logger.debug("LoginManager", "start to refresh cookie, " + lastSsoCheckSecond + ", " + nowSeconds);
					NidApiRequester.refreshCookie(context, null, true, "sso", null, LoginConfig.refreshCookieFlag);
				}
			}

			// When no login request ran, the callback and the return value report on the new
			// LoginResult created above; the cookie refresh does not change it.
			if (ssoLoginCallBack != null) {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					final SSOLoginCallBack ssoLoginCallbackFinal = ssoLoginCallBack;
					final LoginResult resultFinal = result;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ssoLoginCallbackFinal.onSSOLoginFinished(resultFinal.isLoginSuccess(), resultFinal);
						}
					});
				} else {
					try {
						Logger.info("LoginManager", "requestAutoLogin() context is not activity context");
						ssoLoginCallBack.onSSOLoginFinished(result.isLoginSuccess(), result);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}

			return result.isLoginSuccess();
		} catch (Exception e) {
			// On failure the finish callback gets false and a null result, so callback code must
			// handle a null LoginResult.
			Logger.logException(e);

			if (ssoLoginCallBack != null) {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					final SSOLoginCallBack ssoLoginCallbackFinal = ssoLoginCallBack;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ssoLoginCallbackFinal.onSSOLoginFinished(false, null);
						}
					});
				} else {
					try {
						Logger.info("LoginManager", "requestAutoLogin() context is not activity context");
						ssoLoginCallBack.onSSOLoginFinished(false, null);
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			}

			return false;
		}
	}

	/**
	 * Returns null when it made no login request, so ssoLogin can tell "nothing tried" from a
	 * failed attempt and fall back to its cookie refresh; otherwise returns the request's result.
	 */
	private static LoginResult attemptLogin(Context context, LoginPreferenceManager prefMgr, LoginType loginType,
			String id, LoginResultState resultState) {
		LoginResult result = new LoginResult();
		boolean isRequestedSsoLogin = false;

		// Cleared before any branch, so early returns leave it cleared too; only branches that set
		// it back to true put attemptLogin on the path of the next ssoLogin.
		prefMgr.setAutoLoginFlag(false);

		// NONE with a stored id returns null without trying. With an empty id, the account name
		// from AccountUtil is used for a token login of type sso.
		if (loginType.equals(LoginType.NONE)) {
			if (!TextUtils.isEmpty(id)) {
				return null;
			}

			String lastLoginId = AccountUtil.getValidAccountName();
			Logger.debug("LoginManager", "ssoLogin() id:" + lastLoginId);

			if (lastLoginId != null) {
				isRequestedSsoLogin = true;

				AccountSyncHelper.notifyLoginStart(context, LoginType.TOKEN, lastLoginId);

				result = LoginProcessor.requestTokenLogin(context, lastLoginId, AccountUtil.getToken(lastLoginId),
						AccountUtil.getTokenSecret(lastLoginId), true, null, LoginSsoType.sso);

				AccountSyncHelper.notifyLoginResult(context, LoginType.TOKEN, lastLoginId, result);
			}

			// When no account name was found or the token login failed, the flag is restored and
			// type and id reset to NONE and empty, so the next ssoLogin retries this branch.
			if (lastLoginId == null || !result.mLoginResultInfo.isLoginSuccess()) {
				prefMgr.setAutoLoginFlag(true);
				prefMgr.setLoginType(LoginType.NONE);
				prefMgr.setLastLoginId("");
			}
		} else if (loginType.equals(LoginType.AUTO)) {
			// AUTO runs only for a retryable state. A non-domain id with a valid token gets a
			// token login first; the fallback below runs only if that did not succeed.
			if (!resultState.isRetryable()) {
				return null;
			}

			if (!AccountIdUtil.isDomainIdFormat(id)) {
				if (AccountUtil.isTokenValid(id)) {
					isRequestedSsoLogin = true;

					AccountSyncHelper.notifyLoginStart(context, LoginType.TOKEN, id);

					result = LoginProcessor.requestTokenLogin(context, id, AccountUtil.getToken(id),
							AccountUtil.getTokenSecret(id), true, null, LoginSsoType.tokenRelogin);

					AccountSyncHelper.notifyLoginResult(context, LoginType.TOKEN, id, result);
				}
			}

			// The normalized id decides the fallback and feeds the account checks; the raw id is
			// still used for loginAuto.
			String normalizedId = AccountIdUtil.stripDefaultDomain(id);

			String sid = prefMgr.getSessionId();

			// Fallback: a domain-format id uses loginAuto; an allowed account requests a new token
			// with the stored session id; any other account is logged out as limitedAccount. The
			// logout branch leaves result as the earlier token attempt or the new empty result.
			if (!result.isLoginSuccess()) {
				if (AccountIdUtil.isDomainIdFormat(normalizedId)) {
					isRequestedSsoLogin = true;
					AccountSyncHelper.notifyLoginStart(context, loginType, id);
					result = LoginProcessor.loginAuto(context, null, id, true, null);
					AccountSyncHelper.notifyLoginResult(context, loginType, id, result);
				} else {
					if (AccountUtil.isAccountAllowed(context, normalizedId)) {
						isRequestedSsoLogin = true;
						AccountSyncHelper.notifyLoginStart(context, LoginType.GET_TOKEN, normalizedId);
						result = LoginProcessor.requestToken(context, normalizedId, sid, null, null, false, true,
								true, null, LoginSsoType.tokenIssuedLogin);
						AccountSyncHelper.notifyLoginResult(context, LoginType.GET_TOKEN, normalizedId, result);
					} else {
						isRequestedSsoLogin = true;
						LoginProcessor.logout(context, CookieUtil.getAllNidCookie(), normalizedId, true, true, null, LoginSsoType.limitedAccount);
					}
				}
			}

			// An internal error keeps the flag and AUTO type so the next ssoLogin retries; any
			// other outcome clears the stored session id.
			if (result.mLoginResultInfo.isInternalErrorOccured()) {
				prefMgr.setAutoLoginFlag(true);
				prefMgr.setLoginType(LoginType.AUTO);
			} else {
				prefMgr.setSessionId("");
			}
		}
		else if (loginType.isSimpleLogin()) {
			// Simple-login types are skipped for a non-retryable state or when already logged in,
			// which avoids replacing a live session.
			if (!resultState.isRetryable()) {
				return null;
			}

			if (NLoginManager.isLoggedIn()) {
				return null;
			}

			if (AccountUtil.isTokenValid(id)) {
				isRequestedSsoLogin = true;

				AccountSyncHelper.notifyLoginStart(context, LoginType.TOKEN, id);
				result = LoginProcessor.requestTokenLogin(context, id, AccountUtil.getToken(id),
						AccountUtil.getTokenSecret(id), true, null, LoginSsoType.tokenAutoLogin);
				AccountSyncHelper.notifyLoginResult(context, LoginType.TOKEN, id, result);

				// Unlike the AUTO branch, an internal error here re-arms only the flag and leaves
				// the stored login type unchanged.
				if (result.mLoginResultInfo.isInternalErrorOccured()) {
					prefMgr.setAutoLoginFlag(true);
				}
			}
		}

		if (!isRequestedSsoLogin) {
			result = null;
		}

		return result;
	}

	/**
	 * start login activity
	 * 
	 * @param context
	 * @return always true
	 */
	public static boolean startLoginActivity(Context context) {
		// Both delegations end in startLoginActivityFullSpec with -1 flags, selecting its default
		// flag branch.
		return startLoginActivity(context, -1);
	}

	/**
	 * start login activity. if you want to manage your UI for login activity, call this method
	 * 
	 * @param context
	 * @param flags not used
	 * @return always true
	 */
	public static boolean startLoginActivity(Context context, int flags) {
		Logger.debug("LoginManager", "startLoginActivity()");

		// Uses no request code, no result, a visible back button and the check_userstatus extra.
		return startLoginActivityFullSpec(context, -1, -1, false, false, true, true);
	}

	/**
	 * start login activity from fragment. if there are accounts for simple login, the simple login activity is
	 * started
	 * 
	 * @param fragment
	 * @param requestCode its receive call backs in onActivityResult()
	 * @param isForResult
	 */
	private static void launchLoginActivity(Fragment fragment, int requestCode, boolean isForResult) {
		Logger.debug("LoginManager", "startLoginActivityForResult(Fragment)");

		// The intent is built from the application context in AppGlobals, not from the fragment's
		// activity.
		Context context = AppGlobals.getContext();

		// A null LoginConfig override falls back to the built-in activity class; the same rule is
		// used for both screens.
		Class<?> signInActivityClazz = LoginConfig.normalSignInActivity == null ? NLoginGlobalNormalSignInActivity.class
				: LoginConfig.normalSignInActivity;
		Class<?> simpleSignInActivityClazz = LoginConfig.simpleSignInActivityClass == null ? NLoginGlobalSimpleSignInActivity.class
				: LoginConfig.simpleSignInActivityClass;

		Intent intent = new Intent(context, signInActivityClazz);
		try {
			// The simple screen is chosen only when at least one account is stored and the UI
			// manager allows it, and only then is check_userstatus added. Any exception keeps the
			// normal intent and shows a toast naming the authenticator; toast failures are
			// ignored.
			if (AccountUtil.getAllAccountIds().size() > 0 && NLoginGlobalUIManager.isShowSimpleLogin(context)) {
				intent = new Intent(context, simpleSignInActivityClazz);
				intent.putExtra("check_userstatus", true);
			}
		} catch (Exception e) {
			try {
				String format = context.getString(R.string.nloginglobal_signin_simple_security_exceptioin);
				String message = String.format(format, AccountUtil.getAuthenticatorLabel(context));
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			} catch (Exception ee) {
			}
		}
		// Replaces any existing flags with the same fixed set used as the default in
		// startLoginActivityFullSpec.
		intent.setFlags(603979776);

		// requestCode matters only when isForResult is true; startLoginActivity(Fragment) passes 0
		// and false.
		if (isForResult) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			fragment.startActivity(intent);
		}
	}

	public static void startLoginActivityForResult(Fragment fragment, int requestCode) {
		launchLoginActivity(fragment, requestCode, true);
	}

	public static void startLoginActivity(Fragment fragment) {
		launchLoginActivity(fragment, 0, false);
	}

	@Deprecated
	public static boolean startLoginActivityFullSpec(Context context, int requestCode, int flags, boolean isSystemCall,
			boolean isForResult, boolean showBackBtn) {
		// Forwards with checkUserState false, so this overload never adds the check_userstatus
		// extra.
		return startLoginActivityFullSpec(context, requestCode, flags, isSystemCall, isForResult, showBackBtn, false);
	}

	@Deprecated
	public static boolean startLoginActivityFullSpec(Context context, int requestCode, int flags, boolean isSystemCall,
			boolean isForResult, boolean showBackBtn, boolean checkUserState) {
		// The developer warning appears only for non-system calls in debug mode while a login
		// activity seems to be running; the cast to Activity and the toast sit inside a try whose
		// failures are ignored.
		if (!isSystemCall && NLoginGlobalUIManager.isAlreadyRunLoginActivity(context) && LoginConfig.debugMode) {
			try {
				String callerClassName = ((Activity) context).getComponentName().toString();
				Logger.warn("LoginManager", "DEV MSG : login activity may already be run. check your code. caller:"
						+ callerClassName);

				Toast.makeText(context, "DEV MSG : login activity may already be run. check your code.",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
			}
		}

		Class<?> signInActivityClazz = LoginConfig.normalSignInActivity == null ? NLoginGlobalNormalSignInActivity.class
				: LoginConfig.normalSignInActivity;
		Class<?> simpleSignInActivityClazz = LoginConfig.simpleSignInActivityClass == null ? NLoginGlobalSimpleSignInActivity.class
				: LoginConfig.simpleSignInActivityClass;

		Intent intent = new Intent(context, signInActivityClazz);
		// Kept in a static LoginConfig field rather than in the intent, so the value stays set for
		// later launches until another call changes it.
		LoginConfig.showBackButton = showBackBtn;
		try {
			if (AccountUtil.getAllAccountIds().size() > 0 && NLoginGlobalUIManager.isShowSimpleLogin(context)) {
				// Called from the simple sign-in activity itself, this keeps the normal intent, so
				// that screen opens the normal one.
				if (!simpleSignInActivityClazz.isInstance(context)) {
					intent = new Intent(context, simpleSignInActivityClazz);
				}
			}
		} catch (SecurityException e) {
			try {
				String format = context.getString(R.string.nloginglobal_signin_simple_security_exceptioin);
				String message = String.format(format, AccountUtil.getAuthenticatorLabel(context));
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			} catch (Exception ee) {
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		// Unlike launchLoginActivity, the extra is added to whichever screen was chosen, based
		// only on this parameter.
		if (checkUserState) {
			intent.putExtra("check_userstatus", true);
		}

		// -1 selects the default flags, plus FLAG_ACTIVITY_NEW_TASK for a non-Activity context,
		// which Android requires to start an activity there. Any other value replaces all flags,
		// so such callers must add NEW_TASK themselves.
		if (flags == -1) {
			intent.setFlags(603979776);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} else {
			intent.setFlags(flags);
		}

		// The for-result path casts the context to Activity, so isForResult needs an Activity
		// context.
		if (isForResult) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}

		// The transition is applied after the start call; with a non-Activity context the cast
		// throws and the stack trace is printed.
		if (LoginConfig.useTransitionAnimation == true) {
			try {
				((Activity) context).overridePendingTransition(LoginConfig.enterAnim, LoginConfig.exitAnim);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * request login and result will be notified to {@link Activity#onActivityResult(int, int, Intent)} method. recommend this
	 * method for simply login
	 * 
	 * @param activity
	 * @param requestCode its receive call backs in onActivityResult()
	 * @return always true
	 */
	public static boolean startLoginActivityForResult(Activity activity, int requestCode) {
		Logger.debug("LoginManager", "startLoginActivityForResult(none)");

		// For-result launch with a back button and the check_userstatus extra; the overload below
		// lets the caller choose the back button.
		return startLoginActivityFullSpec(activity, requestCode, -1, false, true, true, true);
	}

	public static boolean startLoginActivityForResult(Activity activity, boolean showBackBtn, int requestCode) {
		Logger.debug("LoginManager", "startLoginActivityForResult(showBackBtn)");

		return startLoginActivityFullSpec(activity, requestCode, -1, false, true, showBackBtn, true);
	}

	public static void startLoginInfoActivity(Activity activity) {
		Intent intent = new Intent(activity, NLoginGlobalSignInInfoActivity.class);
		// Every sign-in info launch sets the run_login_activity extra.
		intent.putExtra("run_login_activity", true);
		activity.startActivity(intent);

		if (LoginConfig.useTransitionAnimation == true) {
			activity.overridePendingTransition(LoginConfig.enterAnim, LoginConfig.exitAnim);
		}
	}

	public static void startLoginInfoActivity(Fragment fragment) {
		Logger.debug("LoginManager", "startLoginInfoActivity(Fragment)");

		// The Fragment variants build the intent from AppGlobals' context and apply no transition
		// animation.
		Context context = AppGlobals.getContext();
		Intent intent = new Intent(context, NLoginGlobalSignInInfoActivity.class);
		intent.putExtra("run_login_activity", true);
		fragment.startActivity(intent);
	}

	public static void startLoginInfoActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, NLoginGlobalSignInInfoActivity.class);
		intent.putExtra("run_login_activity", true);
		activity.startActivityForResult(intent, requestCode);

		if (LoginConfig.useTransitionAnimation == true) {
			activity.overridePendingTransition(LoginConfig.enterAnim, LoginConfig.exitAnim);
		}
	}

	public static void startLoginInfoActivityForResult(Fragment fragment, int requestCode) {
		Logger.debug("LoginManager", "startLoginInfoActivityForResult(Fragment)");

		Context context = AppGlobals.getContext();
		Intent intent = new Intent(context, NLoginGlobalSignInInfoActivity.class);
		intent.putExtra("run_login_activity", true);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static boolean isBusy() {
		// Reflects only LoginProcessor's state, not whether a LoginRequestTask is queued.
		return LoginProcessor.isBusy();
	}

	public static void setGlobalLoginUIHandler(NLoginGlobalUIHandlerOnActivityStarted onActivityStarted,
			NLoginGlobalUIHandlerOnLoginSuccess onLoginSuccess) {
		// One pair of handlers is held for the whole process; each call replaces the previous
		// pair, including with nulls.
		AppGlobals.activityStartedHandler = onActivityStarted;
		AppGlobals.loginSuccessHandler = onLoginSuccess;
	}

	public static void nonBlockingLogout(Context context, boolean isSystemCall,
			final LogoutEventCallBack eventCallBack) {
		String nidFullId = getNaverFullId();
		String effectiveId = getEffectiveId();
		LoginType lastLoginType = AppGlobals.getPreferenceManager().getLastLoginType();
		// The dialog is considered only for system calls; a context without account manager access
		// disables it, while a null context skips that check.
		boolean showLogoutDialog = isSystemCall;
		if (context != null && !AccountUtil.canAccessAccountManager(context)) {
			showLogoutDialog = false;
		}
		// Short-circuit order: the dialog is shown only for a simple-login type, with the dialog
		// allowed, at least one stored account, and startLogoutDialog returning true. In every
		// other case, including a false return from the dialog call, a background logout task runs
		// instead.
		if (!lastLoginType.isSimpleLogin() || !showLogoutDialog || AccountUtil.getAllAccountIds().size() <= 0
				|| !NLoginGlobalUIManager.startLogoutDialog(context, nidFullId, effectiveId, lastLoginType, eventCallBack)) {
			LogoutRequestCallBack loginRequestCallBack = new LogoutRequestCallBack(context, eventCallBack);

			LoginRequestTask loginRequestTask = new LoginRequestTask().setCallback(loginRequestCallBack);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Executor ex = AppGlobals.getExecutor();
				if (ex != null) {
					loginRequestTask.executeOnExecutor(ex);
				} else {
					loginRequestTask.execute();
				}
			} else {
				loginRequestTask.execute();
			}
		}
	}

	/**
	 * Mirrors SsoLoginRequestCallBack for logout: start and result events go to the UI thread for
	 * an Activity context, and a null callback turns them into no-ops.
	 */
	private static class LogoutRequestCallBack implements LoginRequestCallback {

		private Context mContext;
		private LogoutEventCallBack mLogoutEventCallBack;

		public LogoutRequestCallBack(Context context, LogoutEventCallBack logoutEventCallBack) {
			this.mContext = context;
			this.mLogoutEventCallBack = logoutEventCallBack;
		}

		@Override
		public void onPreExecute() {
			if (this.mLogoutEventCallBack == null) {
				return;
			}

			try {
				if (this.mContext instanceof Activity) {
					Activity activity = (Activity) this.mContext;
					final LogoutEventCallBack logoutEventCallbackFinal = this.mLogoutEventCallBack;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							logoutEventCallbackFinal.onLogoutStart();
						}
					});
				} else {
					Logger.info("LoginManager", "logout() context is not activity context");
					this.mLogoutEventCallBack.onLogoutStart();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public boolean onDoInBackground() {
			// The full id is read when the task runs, not when nonBlockingLogout was called. True
			// is returned whenever logout returns without throwing.
			LoginProcessor.logout(mContext, CookieUtil.getAllNidCookie(), getNaverFullId(), true, true, null, null);

			return true;
		}

		@Override
		public void onPostExecute(final boolean isSuccess, LoginResult result) {
			if (this.mLogoutEventCallBack == null) {
				return;
			}

			try {
				if (this.mContext instanceof Activity) {
					Activity activity = (Activity) this.mContext;
					final LogoutEventCallBack logoutEventCallbackFinal = this.mLogoutEventCallBack;

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							logoutEventCallbackFinal.onLogoutResult(isSuccess);
						}
					});
				} else {
					Logger.info("LoginManager", "logout() context is not activity context");
					this.mLogoutEventCallBack.onLogoutResult(isSuccess);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	public static void startOTPViewActivity(Activity activity) {
		// All OTP screen handling, including how it is started, is left to OtpHelpPreference.
		OtpHelpPreference.startOtpViewActivity(activity);
	}

}
