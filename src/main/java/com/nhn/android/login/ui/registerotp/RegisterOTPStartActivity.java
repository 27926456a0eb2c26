/*
 * Entry activity for OTP registration. onCreate notes whether a login is needed and presets a
 * cancel result. The first onResume opens the select-ID or add-ID screen. onActivityResult reads
 * selected_id and either signs in with the stored token through TokenLoginTask or goes straight to
 * requestOtp. requestOtp hands an anonymous SignInCallBack to OtpManager, and every outcome shows
 * a dialog whose OK click finishes the activity. isLoginActivityStarted and needsLogin survive
 * recreation through the saved instance state.
 */
package com.nhn.android.login.ui.registerotp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysavex.naverotp.exception.OTPException;
import com.sysavex.naverotp.util.DecoderException;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.LoginProcessor;
import com.nhn.android.login.proguard.SignInCallBack;
import com.nhn.android.login.proguard.LoginSsoType;
import com.nhn.android.login.proguard.OtpManager;
import com.nhn.android.login.proguard.AccountSyncHelper;
import com.nhn.android.login.ui.NLoginGlobalAppActiveCheckActivity;
import com.nhn.android.login.ui.dialog.NLoginTabletDialog;
import com.nhn.android.naverlogin.data.OAuthLoginString;

import java.io.IOException;

public class RegisterOTPStartActivity extends NLoginGlobalAppActiveCheckActivity {

	/*
	 * Context context
	 */
	private Context context;

	/*
	 * ID 선택 화면을 이미 띄웠는지 여부
	 */
	private boolean isLoginActivityStarted = false;

	/*
	 * 로그인이 필요한 시점인지 로그인이 필요할까?
	 */
	private boolean needsLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// RESULT_CANCELED is the default for back presses and early finishes. Only the dialog
		// click handlers replace it with RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState, or the restored flags
			// silently fall back to false.
			isLoginActivityStarted = savedInstanceState.getBoolean("IsLoginActivityStarted");
			needsLogin = savedInstanceState.getBoolean("doLogin");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guard opens the ID screen only once, not on every resume, such as when returning
		// from it or after recreation, where the flag is restored as true.
		if (!isLoginActivityStarted) {
			isLoginActivityStarted = true;
			startIdSelection();
		}
	}

	/*
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsLoginActivityStarted", isLoginActivityStarted);
		outState.putBoolean("doLogin", needsLogin);
	}

	/*
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (LoginConfig.debugMode)
			Logger.debug("RegisterOTPStartActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode);

		// 128 (0x80) is the select-screen code and 144 is the add-screen code. Both are set in
		// launchIdActivity, and 144 is also used by startGetNaverTokenActivity. Other request
		// codes are ignored.
		if (requestCode == 128 || requestCode == 144) {
			if (intent != null) {
				String selectedId = intent.getStringExtra("selected_id");
				if (LoginConfig.debugMode)
					Logger.debug("RegisterOTPStartActivity", "selectedId : " + selectedId);
				// A missing intent or an empty ID falls through to cancel and finish.
				if (!TextUtils.isEmpty(selectedId)) {
					if (needsLogin) {
						loginWithToken(context, selectedId);
					} else {
						requestOtp(selectedId);
					}
					// The return skips the cancel-and-finish below, so the activity stays open
					// while the login or OTP request runs.
					return;
				}
			}
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/*
	 * 초기화
	 */
	private void init() {
		context = this;
		// Evaluated once at creation and then only restored from saved state, never rechecked.
		needsLogin = !NLoginManager.isLoggedIn();
	}

	/*
	 * ID 리스트 화면으로 넘어가야 하는 상황이다. 넘어가자!
	 */
	private void startIdSelection() {
		launchIdActivity();
	}

	/**
	 * Runs the token login off the main thread. onPreExecute shows a spinner, doInBackground signs
	 * in, and onPostExecute hides the spinner and continues or cancels.
	 */
	class TokenLoginTask extends AsyncTask<String, Void, LoginResult> {
		private Context context;
		private String userId;

		public TokenLoginTask(Context context, String userId) {
			this.context = context;
			this.userId = userId;
		}

		@Override
		protected LoginResult doInBackground(String... params) {
			// If either the token or its secret is empty, no login is tried and null is returned,
			// which onPostExecute treats as failure.
			String token = AccountUtil.getToken(userId);
			String tokenSecret = AccountUtil.getTokenSecret(userId);
			LoginResult result = null;
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
				// The start and result notifications surround the login request and use the same
				// type and user ID.
				AccountSyncHelper.notifyLoginStart(context, LoginType.TOKEN, userId);
				result = LoginProcessor.requestTokenLogin(context, userId, token, tokenSecret, true, null,
						LoginSsoType.tokenRelogin);
				AccountSyncHelper.notifyLoginResult(context, LoginType.TOKEN, userId, result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			NLoginTabletDialog.hideProgressDlg();
			// Only a non-null result goes on to requestOtp. Otherwise the spinner closes and
			// the activity finishes with a cancel result.
			if (result != null) {
				requestOtp(userId);
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			// Literal fallback, used if the resource lookup throws.
			String progressText = "Signing in";
			try {
				progressText = context.getResources().getString(R.string.nloginglobal_signin_signing_in);
			} catch (Exception e) {
				Logger.logException(e);
			}

			// Cancelling only hides the spinner. The task keeps running, and onPostExecute still
			// calls requestOtp or finishes.
			NLoginTabletDialog.showProgressDlg(context, progressText, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					NLoginTabletDialog.hideProgressDlg();
				}
			});
		}

	}

	private void loginWithToken(Context context, String userId) {
		TokenLoginTask loginTask = new TokenLoginTask(context, userId);
		// The single empty parameter is never read. userId comes from the constructor.
		String[] params = new String[1];
		params[0] = "";
		loginTask.execute(params);
	}

	private void requestOtp(final String selectedId) {

		// The callback is bound to the activity context and the chosen ID, which the error path
		// reuses.
		SignInCallBack signInCallBack = new SignInCallBack(this.context, selectedId) {
			@Override
			public void prepare() {
				// Hides any spinner still open, such as the token-login one, before the base
				// preparation runs.
				NLoginTabletDialog.hideProgressDlg();
				super.prepare();
			}

			@Override
			protected void onSuccess(String message) {
				// The result dialog's OK click sets RESULT_OK and finishes. The failure, error and
				// exception handlers below do the same.
				NLoginTabletDialog.showConfirmDlgNoTitleOneBtn(RegisterOTPStartActivity.this.context, message,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish activity
						RegisterOTPStartActivity.this.setResult(RESULT_OK);
						RegisterOTPStartActivity.this.finish();
					}
				});
				super.onSuccess(message);
			}

			@Override
			protected void onFailure(int errorCode, String errorMsg) {
				NLoginTabletDialog.showConfirmDlgNoTitleOneBtn(RegisterOTPStartActivity.this.context, errorMsg,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish activity
						RegisterOTPStartActivity.this.setResult(RESULT_OK);
						RegisterOTPStartActivity.this.finish();
					}
				});
				super.onFailure(errorCode, errorMsg);
			}

			@Override
			protected void onError(String errorType, int networkStatusCode, String errorDesc) {
				// For status 200, the add-ID screen reopens instead, with the ID prefilled and the
				// error text shown. An empty description falls back to the token-invalid string.
				// super.onError is not called on this branch.
				if (200 == networkStatusCode) {
					String errMsg = errorDesc;
					if (TextUtils.isEmpty(errMsg)) {
						errMsg = OAuthLoginString.naveroauthlogin_string_token_invalid
								.getString(RegisterOTPStartActivity.this.context);
					}
					RegisterOTPStartActivity.this.startGetNaverTokenActivity(RegisterOTPStartActivity.this.context,
							true, true, selectedId, null, errMsg);
				} else {
					NLoginTabletDialog.showConfirmDlgNoTitleOneBtn(RegisterOTPStartActivity.this.context, errorDesc,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// finish activity
							RegisterOTPStartActivity.this.setResult(RESULT_OK);
							RegisterOTPStartActivity.this.finish();
						}
					});
					super.onError(errorType, networkStatusCode, errorDesc);
				}
			}

			@Override
			public void onExceptionOccured(Exception e) {
				super.onExceptionOccured(e);
				// The base handler runs before the dialog. The message shown is "E:" followed by
				// the exception message.
				NLoginTabletDialog.showConfirmDlgNoTitleOneBtn(RegisterOTPStartActivity.this.context,
						"E:" + e.getMessage(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish activity
						RegisterOTPStartActivity.this.setResult(RESULT_OK);
						RegisterOTPStartActivity.this.finish();
					}
				});
			}

			@Override
			public void onRequestStart() {
				// A non-null, empty cancel listener is passed, so cancelling dismisses the spinner
				// without the debug-logging placeholder.
				NLoginTabletDialog.showProgressDlg(RegisterOTPStartActivity.this.context,
						RegisterOTPStartActivity.this.context.getResources()
								.getString(R.string.nloginresource_otp_dialog_progress),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
							}
						});
				super.onRequestStart();
			}
		};

		OtpManager otpManager = new OtpManager(context);
		// Exceptions thrown by requestOtp itself are printed and passed to the callback's
		// exception handler, which shows a dialog that finishes the activity.
		try {
			// Checked IOException, DecoderException and OTPException are routed to
			// onExceptionOccured. Other exceptions propagate.
			otpManager.requestOtp(context, selectedId, signInCallBack);
        } catch (IOException e) {
            e.printStackTrace();
            signInCallBack.onExceptionOccured(e);
        } catch (DecoderException e) {
            e.printStackTrace();
            signInCallBack.onExceptionOccured(e);
        } catch (OTPException e) {
            e.printStackTrace();
            signInCallBack.onExceptionOccured(e);
        }
	}

	/*
	 * ID선택 화면에 대한 Activity launch
	 */
	private void launchIdActivity() {
		Intent intent;
		int requestCode;
		// Example: with one stored account, the select screen opens under 0x80 (128). With none,
		// the add screen opens under 144. Both codes are handled in onActivityResult.
		if (AccountUtil.getAllAccountIds().size() > 0) {
			intent = new Intent(this, RegisterOTPSelectSimpleIdActivity.class);
			requestCode = 0x80;
		} else {
			intent = new Intent(this, RegisterOTPAddSimpleIdActivity.class);
			requestCode = 144;
		}		
		// The add screen uses this flag to show login-and-register texts when no user is logged
		// in.
		intent.putExtra(RegisterOTPAddSimpleIdActivity.RegisterOTPAddSimpleIdIntentData.WITH_SIGNING_IN , needsLogin);
		startActivityForResult(intent, requestCode);
	}

	/*
	 * 접근토큰을 얻어오는 화면으로 calling하는 메소드
	 */
	public void startGetNaverTokenActivity(Context context, boolean isIdFieldEnable, boolean showSimpleIdListView,
			String id, String errorTitle, String errorMessage) {
		// The result comes back under 144, so onActivityResult handles it like the add-screen
		// path. The cast requires context to be an Activity; the only caller here passes this
		// activity.
		Intent i = new Intent(context, RegisterOTPAddSimpleIdActivity.class);
		i.putExtra("is_id_field_enable", isIdFieldEnable);
		i.putExtra("id", id);
		i.putExtra("show_simpleid_listview", showSimpleIdListView);
		i.putExtra("error_msg_title", errorTitle);
		i.putExtra("error_msg_text", errorMessage);
		i.putExtra(RegisterOTPAddSimpleIdActivity.RegisterOTPAddSimpleIdIntentData.WITH_SIGNING_IN , needsLogin);
		((Activity) context).startActivityForResult(i, 144);
	}
}
