package com.nhn.android.login.proguard;

import android.accounts.AccountManager;
import android.content.Context;

import com.nhn.android.login.ui.handler.NLoginGlobalUIHandlerOnActivityStarted;
import com.nhn.android.login.ui.handler.NLoginGlobalUIHandlerOnLoginSuccess;

import java.util.concurrent.Executor;

/**
 * Process-wide state of the login module: the application context given to
 * NLoginConfigurator.setConfiguration, the shared preference manager, the executor for its tasks,
 * the host's UI handlers and the SNS sign-in in progress.
 */
public class AppGlobals {
	private static Context context;
	private static LoginPreferenceManager preferenceManager;
	private static Executor executor;
	private static SnsLoginManager snsLoginManager;
	private static final AppGlobals INSTANCE = new AppGlobals();

	/** Run by the sign-in screens once they are created. */
	public static NLoginGlobalUIHandlerOnActivityStarted activityStartedHandler;
	/** Run in place of closing the screen after a successful login. */
	public static NLoginGlobalUIHandlerOnLoginSuccess loginSuccessHandler;

	private SocialProvider snsProvider = SocialProvider.NONE;
	private String snsToken;
	private String snsId;

	public static synchronized void init(Context ctx) {
		context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
		preferenceManager = new LoginPreferenceManager(context);
		snsLoginManager = new SnsLoginManager(context);
	}

	public static Context getContext() {
		return context;
	}

	public static AppGlobals getInstance() {
		return INSTANCE;
	}

	/**
	 * Throws IllegalStateException until init has run.
	 */
	public static synchronized LoginPreferenceManager getPreferenceManager() {
		if (preferenceManager == null) {
			if (context == null) {
				throw new IllegalStateException("NLoginConfigurator.setConfiguration was not called");
			}
			preferenceManager = new LoginPreferenceManager(context);
		}
		return preferenceManager;
	}

	public static AccountManager getAccountManager() {
		return AccountManager.get(context);
	}

	public static Executor getExecutor() {
		return executor;
	}

	public static void setExecutor(Executor ex) {
		executor = ex;
	}

	public static synchronized SnsLoginManager getSnsLoginManager() {
		if (snsLoginManager == null) {
			snsLoginManager = new SnsLoginManager(context);
		}
		return snsLoginManager;
	}

	public SocialProvider getSnsProvider() {
		return snsProvider;
	}

	public void setSnsProvider(SocialProvider provider) {
		this.snsProvider = provider;
	}

	public String getSnsToken() {
		return snsToken;
	}

	public void setSnsToken(String token) {
		this.snsToken = token;
	}

	public String getSnsId() {
		return snsId;
	}

	public void setSnsId(String id) {
		this.snsId = id;
	}
}
