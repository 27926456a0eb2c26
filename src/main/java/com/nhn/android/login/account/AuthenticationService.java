/*
 * Bound service that hands the system an account authenticator. The system binds with the
 * authenticator action and then calls Authenticator's methods. onCreate builds the authenticator
 * before any onBind, as the service lifecycle guarantees. addAccount answers with an intent to a
 * screen rather than an account, while the other requests return null, a refusal bundle, or throw.
 */
package com.nhn.android.login.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.ui.NLoginGlobalSimpleIdAddActivity;

/**
 * The authenticator of the shared sign-in accounts (AccountTypeConfig.accountType). Adding an
 * account from the system settings opens the screen that adds an id; the tokens themselves are
 * stored by the login module, so the other requests are not supported.
 */
public class AuthenticationService extends Service {
	private Authenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only the AccountManager authenticator action receives the binder. Any other bind intent
		// gets null, which refuses the bind.
		if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
			return authenticator.getIBinder();
		}
		return null;
	}

	private static class Authenticator extends AbstractAccountAuthenticator {
		private final Context context;

		Authenticator(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			// A screen set by the host in LoginConfig takes precedence. With none set, the
			// module's own add-id activity is used.
			Class<?> addActivity = LoginConfig.simpleIdAddActivity == null ? NLoginGlobalSimpleIdAddActivity.class : LoginConfig.simpleIdAddActivity;
			Intent intent = new Intent(context, addActivity);
			// The response rides along in the intent so the launched screen can report the result
			// or a cancel back to AccountManager.
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			Bundle bundle = new Bundle();
			// Returning KEY_INTENT instead of account data makes AccountManager start that screen
			// for the caller.
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
			return bundle;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
			Bundle bundle = new Bundle();
			// The error bundle answers at once, so callers receive
			// ERROR_CODE_UNSUPPORTED_OPERATION instead of waiting.
			bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
			bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "tokens are kept by the login module");
			return bundle;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			Bundle bundle = new Bundle();
			// Reports false for any requested features, whatever the array holds.
			bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return bundle;
		}
	}
}
