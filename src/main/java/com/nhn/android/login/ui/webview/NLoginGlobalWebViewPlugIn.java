package com.nhn.android.login.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.util.CookieUtil;

/**
 * Knows the pages of the sign-in site that the in-app browser acts on: login, one-time-number
 * login and logout requests, the end of a sign-up, the final page that closes the browser, the
 * SNS link pages and the app's own "nidlogin://" links.
 */
public class NLoginGlobalWebViewPlugIn {
	private static final String NID = CookieUtil.COOKIE_DOMAIN_NID;
	private static final String NID_HTTP = "http://" + Uri.parse(NID).getHost();

	private final Context context;

	public NLoginGlobalWebViewPlugIn(Context context) {
		this.context = context;
	}

	private static boolean isNid(String url, String path) {
		return url != null && (url.startsWith(NID + path) || url.startsWith(NID_HTTP + path));
	}

	/**
	 * 1 = login request, 2 = one-time-number login request, 3 = logout request, 0 = none.
	 */
	public int isLoginURL(String url) {
		if (isNid(url, "/nidlogin.login?mode=otn")) {
			return 2;
		}
		if (isNid(url, "/nidlogin.login")) {
			return 1;
		}
		if (isNid(url, "/nidlogin.logout")) {
			return 3;
		}
		return 0;
	}

	/** The page the site shows after a sign-up is complete. */
	public boolean isRegisteringSuccess(String url) {
		return isNid(url, "/user2/join/end");
	}

	/** A page that ends the in-app browser. */
	public boolean isFinalUrl(String url) {
		return isNid(url, "/mobile/app/close") || (url != null && url.startsWith("nidlogin://close"));
	}

	/** The page that hands a finished login back as XML. */
	public boolean isAuthFinalForXML(String url) {
		return isNid(url, "/nidlogin.login?mode=xml") || isNid(url, "/login/ext/final");
	}

	public boolean isSnsUpdateSuccessUrl(String url) {
		return isNid(url, "/sns/update/success");
	}

	public boolean isSnsUpdateFailUrl(String url) {
		return isNid(url, "/sns/update/fail");
	}

	public boolean isSnsJoinSuccessUrl(String url) {
		return isNid(url, "/sns/join/success");
	}

	public boolean isSnsJoinRequestUpdateUrl(String url) {
		return isNid(url, "/sns/join/update");
	}

	public boolean isSoundCaptchaUrl(String url) {
		return isNid(url, "/login/captcha/sound");
	}

	/**
	 * Handles a login or logout request from a page: a login opens the module's sign-in screen,
	 * a logout logs out in the background (reporting to the callback). Returns true when the
	 * page load was taken over.
	 */
	public boolean processURL(boolean isForLogin, WebView view, String url, final LogoutEventCallBack logoutCallback) {
		int mode = isLoginURL(url);
		if (mode == 3) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					NLoginManager.logout(context, logoutCallback);
				}
			}).start();
			return true;
		}
		if (mode == 1 && !isForLogin && context instanceof Activity) {
			NLoginGlobalUIManager.startNormalSignInActivity(context, true, null, null, null, true, false);
			return true;
		}
		if (isFinalUrl(url) && context instanceof Activity) {
			((Activity) context).finish();
			return true;
		}
		return false;
	}

	/**
	 * "nidlogin://" links of the pages: "nidlogin://close" closes the browser; any other app link
	 * is handed to the app that handles it.
	 */
	public boolean processExtensionUrl(Activity activity, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("about:")
				|| url.startsWith("javascript:")) {
			return false;
		}
		if (url.startsWith("nidlogin://close")) {
			activity.finish();
			return true;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
