package com.nhn.android.login.proguard;

import android.content.Context;

/**
 * Prepares sign-in through the social networks. Each prepare call records the chosen provider in
 * the session store and starts a fresh attempt; LINE also connects its SDK, the only one the app
 * carries.
 */
public class SnsLoginManager {
	private final Context context;
	private final Initializer initializer = new Initializer();

	public SnsLoginManager(Context context) {
		this.context = context;
	}

	public Initializer getInitializer() {
		return initializer;
	}

	public void prepareFacebook() {
		startSession(SocialProvider.FACEBOOK);
	}

	public void prepareLine() {
		startSession(SocialProvider.LINE);
		if (LineLoginHolder.getLineApi() == null) {
			LineLoginHolder.initLineApi(context);
		}
	}

	public void prepareWechat() {
		startSession(SocialProvider.WECHAT);
	}

	public void prepareWeibo() {
		startSession(SocialProvider.WEIBO);
	}

	private void startSession(SocialProvider provider) {
		LoginSessionStore store = new LoginSessionStore(context);
		store.setProvider(provider);
		store.resetRetryCount();
		store.resetErrorCount();
		store.resetRequestCount();
		store.incrementSessionCount();
	}

	/**
	 * Run once in the background by NLoginConfigurator: clears the session store of the last run.
	 */
	public class Initializer {
		public void initialize() {
			LoginSessionStore store = new LoginSessionStore(context);
			store.setProvider(SocialProvider.NONE);
			store.resetSessionCount();
		}
	}
}
