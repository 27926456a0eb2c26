package com.nhn.android.login.proguard;

/**
 * Settings of the login module. NLoginConfigurator writes them; the screens and requests read
 * them.
 */
public class LoginConfig {
	public static boolean debugMode = false;

	public static String serviceName = "";
	public static String clientKey = "";
	public static boolean useBCookie = false;
	public static int timeout = 10000;

	public static boolean useSSOLogin = true;
	public static boolean facebookLoginEnabled = true;
	public static boolean useGroupId = false;
	public static boolean useSimpleLogin = true;

	public static Class<?> normalSignInActivity = null;
	public static Class<?> registerOtpActivity = null;
	public static Class<?> simpleIdAddActivity = null;
	public static Class<?> signInInfoActivity = null;
	public static Class<?> otnHelpActivity = null;
	public static Class<?> otnViewActivity = null;
	public static Class<?> simpleSignInActivityClass = null;

	public static int titleImgResId = -1;
	public static int titleImgWidthResId = 0;
	public static int titleImgHeightResId = 0;

	public static boolean orientationLocked = false;
	public static int orientation = 1;

	public static boolean useTransitionAnimation = false;
	public static int enterAnim = 0;
	public static int exitAnim = 0;
	public static int enterWebViewAnim = 0;
	public static int exitWebViewAnim = 0;
	public static boolean subWebViewAnimEnabled = false;

	public static boolean showBackButton = true;

	/** Passed to CookieUtil.getNidCookie: whether the NNB cookie is included. */
	public static boolean cookieDomain = false;

	/** Query that the NNB (browser cookie) request sends, filled with the client name. */
	public static String nnbFormat = "nnb_client=%s";

	/** Flag sent with every cookie refresh request. */
	public static int refreshCookieFlag = 0;

	/** Minimum time between two SSO cookie checks. */
	public static long ssoCheckIntervalSeconds = 3600;
}
