/*
 * Configures the login library at startup by writing the static LoginConfig and AccountTypeConfig
 * fields that the rest of the library reads. setConfiguration stores the service name and client
 * key, picks file or logcat logging, logs package and module details, initialises AppGlobals,
 * creates a B cookie if asked and none exists, and finally starts a background initialisation
 * task. The six-argument overload stores debug mode first, so configureLogging already sees it
 * when choosing the log file size. The other setters only store UI, timeout, account and
 * orientation options, which take effect when other code reads them later.
 */
package com.nhn.android.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountTypeConfig;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.StorageUtils;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * 로그인 설정
 * 
 */
public final class NLoginConfigurator {

	/** 
	 * 비동기로 동작하게 되는 작업을 수행한다.
	 */
	private static void startInitTask() {
		// Runs the SNS manager's initializer off the main thread; it reads AppGlobals, so it must
		// start after AppGlobals.init, which is why setConfiguration calls it last. execute() with
		// no executor argument uses the platform's default AsyncTask executor.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				AppGlobals.getSnsLoginManager().getInitializer().initialize();
				
				return null;
			}
		}.execute();
	}
	
	private static void logInstalledApps(Context context) {
		// Two packages are checked: a fixed one and the host app's own. A package that is not
		// installed is logged as an error and skipped.
		String[] packageNameArr = new String[] { "com.nhn.android.search", context.getPackageName() };
		PackageManager pm = context.getPackageManager();
		for (String packageName : packageNameArr) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_GIDS | PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("LoginLib|" + LoginConfig.serviceName, "[" + packageName + "] not installed");
				continue;
			}

			if (packageInfo != null) {
				// gids can be null, in which case the log shows no-access instead of the group
				// list.
				Log.i("LoginLib|" + LoginConfig.serviceName, "[" + packageName + "] Version:" + packageInfo.versionCode + ", versionName:" + packageInfo.versionName + ", gid:"
						+ (packageInfo.gids != null ? Arrays.toString(packageInfo.gids) : "no-access") + ", pid:" + Process.myPid() + ", uid:" + packageInfo.applicationInfo.uid);
			} else {
				Log.e("LoginLib|" + LoginConfig.serviceName, "[" + packageName + "] not installed");
			}
		}
		
		// The module version is a fixed literal, not read from any package.
		Log.i("LoginLib|" + LoginConfig.serviceName, "[LoginModule] Version:6.1.11");
		Log.i("LoginLib|" + LoginConfig.serviceName, "[OAuthModule] " + buildOAuthInfo(context));
	}

	/**
	 * Log4j 로그 설정을 한다.
	 */
	private static void configureLogging(Context context, boolean enableLogging) {
		// The name without a pid stays as the fallback if building the per-process name throws;
		// the pid suffix keeps separate processes from sharing one file.
		String logFileName = StorageUtils.getExternalDataDirectory(context) + "naverloginlib.log";
		try {
			logFileName = StorageUtils.getExternalDataDirectory(context) + "naverloginlib." + Process.myPid() + ".log";
		} catch (Exception e) {
			Logger.logException(e);
		}

		// 1 MiB per log file in debug mode, 64 KiB otherwise.
		long maxFileSize = LoginConfig.debugMode ? 1024 * 1024 : 64 * 1024;

		if (enableLogging) {
			Log.d("LoginConfigurator", "logging on-----");

			try {
				// Both classes are probed before file logging is attempted; if either is absent,
				// the exception falls through to logcat logging.
				Class.forName("org.apache.log4j.Logger");
				Class.forName("de.mindpipe.android.logging.log4j.LogConfigurator");

				Logger.enableFileLogging(logFileName, maxFileSize, 1);
			} catch (Exception e) {
				Logger.enableLogcat();
				Logger.error("LoginConfigurator", e.toString());
			}
		} else {
			Logger.debug("LoginConfigurator", "logging off-----");
			Logger.disableLogging();
		}
	}

	private static String buildOAuthInfo(Context context) {
		Method method = null;
		// 0.0.0 means the OAuth module was not found; a missing class, a missing getVersion or a
		// failed invoke all leave this value.
		String version = "0.0.0";
		Boolean oauthIntentEnabled = false;
		Boolean oauth2ndIntentEnabled = false;
		try {
			Class clazz = Class.forName("com.nhn.android.naverlogin.a");
			method = clazz.getMethod("getVersion");
			if (method != null) {
				// getVersion is invoked as a static method, so the receiver is null.
				version = (String)method.invoke(null);
			} else {
				version = "0.0.0";
			}
		} catch (Exception e) {
			version = "0.0.0";;
		}
		
		// The intent flags are only queried once a real version was found, so with no module the
		// result reads "Version:0.0.0, enabled: (1st:false, 2nd:false)".
		if (!"0.0.0".equalsIgnoreCase(version)) {
			try {
				oauthIntentEnabled = DeviceAppInfo.isOAuthIntentEnabled(context);
				oauth2ndIntentEnabled = DeviceAppInfo.isOAuth2ndIntentEnabled(context);
			} catch (Exception e) {
				// 조회 실패 시 지금까지의 값을 그대로 사용
			}
		}
		
		return "Version:" + version + ", enabled: (1st:" + oauthIntentEnabled + ", 2nd:" + oauth2ndIntentEnabled + ")";
	}

	/**
	 * 초기 서비스 설정
	 * 
	 */
	public static void setConfiguration(Context context, String serviceName, String clientKey, Boolean useBCookie, Boolean enableLogging) {
		Logger.info("LoginConfigurator", "----- setConfiguration ----- (pid:" + Process.myPid() + ")");

		// A null or empty argument keeps the current LoginConfig value rather than clearing it.
		if (serviceName != null && serviceName.length() > 0) {
			LoginConfig.serviceName = serviceName;
		}

		if (clientKey != null && clientKey.length() > 0) {
			LoginConfig.clientKey = clientKey;
		}

		configureLogging(context, enableLogging);

		logInstalledApps(context);

		// AppGlobals must be initialised before startInitTask, which reads its SNS login manager.
		AppGlobals.init(context);

		// This only ever switches the flag on; passing false leaves an earlier true in place.
		if (useBCookie) {
			LoginConfig.useBCookie = true;
		}

		// The cookie is created only when none exists, so calling setConfiguration again does not
		// replace it.
		if (useBCookie && !CookieUtil.isExistBCookie()) {
			CookieUtil.setBCookie(context, LoginConfig.serviceName, false);
		}
		
		NLoginConfigurator.startInitTask();
	}

	/**
	 * 초기 서비스 설정
	 * 
	 */
	public static void setConfiguration(Context context, String serviceName, String clientKey, Boolean useBCookie, Boolean enableLogging, Boolean debuggable) {
		// Debug mode forces logging on and is stored before delegating, so configureLogging picks
		// the 1 MiB limit.
		LoginConfig.debugMode = debuggable;

		if (debuggable) {
			enableLogging = true;
		}

		NLoginConfigurator.setConfiguration(context, serviceName, clientKey, useBCookie, enableLogging);
	}

	/**
	 * 페이지별 timeout 적용
	 * 
	 */
	public static void setTimeout(int time) {
		LoginConfig.timeout = time;
	}

	/**
	 * SSO 로그인 비활성화
	 */
	@Deprecated
	public static void disableSSOLogin() {
		LoginConfig.useSSOLogin = false;
	}

	/**
	 * Facebook 로그인 비활성화
	 */
	@Deprecated
	public static void disableFacebookLogin() {
		LoginConfig.facebookLoginEnabled = false;
	}

	/**
	 * so 단위 group_id 설정
	 * 
	 */
	public static void setUseGroupId(boolean useGroupId) {
		LoginConfig.useGroupId = useGroupId;
	}

	/**
	 * 사용할 계정 타입 이름 설정
	 * 
	 */
	public static void setAccountTypeName(String accountTypeName) {
		// Both account type fields get the same value; null or empty input leaves them unchanged.
		if (accountTypeName != null && accountTypeName.length() > 0) {
			AccountTypeConfig.accountType = accountTypeName;
			AccountTypeConfig.accountTypeName = accountTypeName;
		}
	}

	/**
	 * 로그인 액티비티 교체
	 * 
	 */
	public static void replaceLoginActivities(Class<?> normalSignInActivity, Class<?> registerOTPActivity, Class<?> simpleIDAddActivity, Class<?> globalSignInInfoActivity,
			Class<?> otpHelpActivity, Class<?> otpViewActivity) {
		// Null entries are allowed; the launchers in NLoginGlobalUIManager fall back to built-in
		// classes for the normal sign-in, simple ID add and OTN help and view screens.
		LoginConfig.normalSignInActivity = normalSignInActivity;
		LoginConfig.registerOtpActivity = registerOTPActivity;
		LoginConfig.simpleIdAddActivity = simpleIDAddActivity;
		LoginConfig.signInInfoActivity = globalSignInInfoActivity;
		LoginConfig.otnHelpActivity = otpHelpActivity;
		LoginConfig.otnViewActivity = otpViewActivity;
	}

	public static void setTitleImgResId(int titleImgResId, int titleImgWidthResId, int titleImgHeightResId) {
		LoginConfig.titleImgResId = titleImgResId;
		LoginConfig.titleImgWidthResId = titleImgWidthResId;
		LoginConfig.titleImgHeightResId = titleImgHeightResId;
	}

	public static int getTitleImgResId() {
		return LoginConfig.titleImgResId;
	}

	public static int getTitleImgWidthResId() {
		return LoginConfig.titleImgWidthResId;
	}

	public static int getTitleImgHeightResId() {
		return LoginConfig.titleImgHeightResId;
	}

	public static void setAsyncTaskExecutor(Executor executor) {
		AppGlobals.setExecutor(executor);
	}

	/**
	 * 화면 회전 설정
	 * 
	 */
	public static void lockOrientation(int orientation) {
		// releaseOrientation only clears the lock flag and keeps the stored orientation.
		LoginConfig.orientationLocked = true;
		LoginConfig.orientation = orientation;
	}

	/**
	 * 화면 회전 설정 해제
	 * 
	 */
	public static void releaseOrientation() {
		LoginConfig.orientationLocked = false;
	}

	/**
	 * 로그인 액티비티 전환 애니메이션 설정 
	 */
	public static void setUseTransitionAnimation(int enterAnim, int exitAnim, int enterWebViewAnim, int exitWebViewAnim, boolean isSubWebViewEnabled) {
		// Once set, the enter and exit animations are applied after each login screen launch;
		// subWebViewAnimEnabled separately decides whether the web view launch uses them.
		LoginConfig.useTransitionAnimation = true;
		LoginConfig.enterAnim = enterAnim;
		LoginConfig.exitAnim = exitAnim;
		LoginConfig.enterWebViewAnim = enterWebViewAnim;
		LoginConfig.exitWebViewAnim = exitWebViewAnim;
		LoginConfig.subWebViewAnimEnabled = isSubWebViewEnabled;
	}

}
