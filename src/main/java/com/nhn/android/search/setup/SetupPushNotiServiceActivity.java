/*
 * Screen that hosts SetupPushNotiPanel for push notification settings. onCreate builds the title
 * bar and content and restores the panel from stored preferences. Each onResume sets
 * mMessageHandler as PushCoreAgent's static callback handler and, when logged in, requests the
 * full push config, whose callback applies the result to the panel on the UI thread. Results of
 * later setting changes arrive as messages on mMessageHandler, which closes any progress dialog
 * and then shows failure toasts, requests the config again, or applies a returned time config and
 * re-enables the time rows.
 */
package com.nhn.android.search.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.R;
import com.nhn.android.search.dao.pushserivce.PushEtiquetteTimeConfig;
import com.nhn.android.search.dao.pushserivce.PushSettingsHolder;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.widget.StackedViewActivity;

public class SetupPushNotiServiceActivity extends StackedViewActivity {

	private Context context;

	private SetupPushNotiPanel pushPanel;

	private ScrollView scrollView;

	/**
	 * Latest config from requestPushConfig, possibly null; the handler replaces its timeConfig
	 * when a time save is answered.
	 */
	private PushSettingsHolder pushConfigAggregator = null;

	private boolean fromSettings = false;
	private boolean pendingFlag = false;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = this;

		// The intent may be null, and the extra defaults to false when absent.
		fromSettings = getIntent() != null && getIntent().getBooleanExtra("extra_fromsetting", false);

		// title bar
		StackedViewActivity.TitleBarLayout titleBar = new StackedViewActivity.TitleBarLayout(this);
		titleBar.setTitleText("\ud478\uc2dc\uc54c\ub9bc \uc2a4\ud0c0\uc77c \uc124\uc815", 13);

		if (fromSettings) {
			titleBar.setLeftButton(true, new OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickTracker.getInstance().sendClick("sph.back");
					finish();
				}
			});
		} else {
			titleBar.setLeftButton(true, new OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickTracker.getInstance().sendClick("sph.back");
					finish();
				}
			});
		}

		// Registered here and removed in onDestroy, so the listener stays attached for the
		// activity's lifetime.
		LoginManager.getInstance().addLoginEventListener(loginListener);

		// content : container
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.settings_pushmessage_mainlayout, null);

		pushPanel = (SetupPushNotiPanel) view.findViewById(R.id.setup_push_noti_panel);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

		addEntry("SetupPersonalInfoPanel", titleBar, view, null);

		// init panel.
		initPanel();

	}

	private void initPanel() {
		// Restores the panel from stored preferences first; onResume then fetches the config and
		// overwrites those values.
		pushPanel.initialize();

	}

	// ///////////////////////////////////////////////////////////////////////
	// 　데이터
	// ///////////////////////////////////////////////////////////////////////

	private void applyConfigData(PushSettingsHolder config, boolean networkConnected) {
		// A null config disables the panel; a config whose time flag is null is only logged and
		// leaves the panel as it was.
		if (config == null) {
			Logger.e("SetupPushNotiServiceActivity", "refreshAllData() pushConfigAggregatorData is null");

			// network error.
			pushPanel.setEnabled(false);
		} else if (config.timeConfig.useYn == null) {

			Logger.e("SetupPushNotiServiceActivity",
					"refreshAllData() pushConfigAggregatorData.mPushEtiquetteTimeConfigData.mUseYn is null");

		} else {
			// The panel is enabled only with network; offline the etiquette toggle is shown off
			// whatever the config says, while the times and preview still come from the config.
			if (!networkConnected) {
				pushPanel.setEnabled(false);
			} else {
				pushPanel.setEnabled(true);
			}

			pushPanel.setPushConfigAggregatorData(config);

			boolean etiquetteUsed;
			if (config.timeConfig.useYn.equals("Y")) {
				etiquetteUsed = true;
			} else {
				etiquetteUsed = false;
			}

			if (networkConnected) {
				pushPanel.setEtiquetteUsed(etiquetteUsed, false);
			} else {
				pushPanel.setEtiquetteUsed(false, false);
			}

			pushPanel.setEtiquetteTimeText(true, config.timeConfig.startTime);
			pushPanel.setEtiquetteTimeText(false, config.timeConfig.endTime);

			boolean preview;
			// Only the exact string Y counts as on; any other value shows preview as off.
			if (config.previewConfig.useYn.equals("Y")) {
				preview = true;
			} else {
				preview = false;
			}

			// isSave false, so the checkbox changes and nothing is sent back.
			pushPanel.savePreviewOption(preview, false);

			// The fetched config is also passed to PushDataManager once the views are updated.
			PushDataManager.applyPushRegisterData(config);

		}
	}
	
	/**
	 * Logged out disables the panel and loads nothing. Logged in, the stored flag
	 * KeyPushNotkInitialFail chooses the path: false requests the config now, while true calls
	 * PushCoreAgent.startPushNoti unless initializeProcessing is already set, with no config
	 * request here.
	 */
	private void checkLoginAndLoad() {
		if (LoginManager.getInstance().isLoggedIn()) {
			pushPanel.setEnabled(true);
			if (!AppPreferences.getInstance().getBoolean("KeyPushNotkInitialFail", false)) {
				Logger.d("SetupPushNotiServiceActivity", "initData(), call getPushAllConfigData()");

				requestPushConfig();
			} else {
				if (!PushCoreAgent.initializeProcessing) {
					PushCoreAgent.startPushNoti();
				}
			}
		} else {
			pushPanel.setEnabled(false);
		}
	}

	/**
	 * The dialog shows first; the callback's result goes through runOnUiThread before the dialog
	 * and views are touched.
	 */
	private void requestPushConfig() {
		showProgressDialog();

		PushCoreAgent.getPushAllConfigData(new PushCoreAgent.PushConfigCallback() {

			@Override
			public void onResult(final boolean networkConnected, final PushSettingsHolder config) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// Stored even when null, in which case a later time answer on code 112
						// skips updating the texts.
						pushConfigAggregator = config;
						applyConfigData(config, networkConnected);
					}
				});
			}
		});
	}

	private void showProgressDialog() {
		// At most one dialog at a time, so a second request while it shows reuses it. It is
		// cancelable, so the user can close it before the result arrives.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, "", "\uc7a0\uc2dc\ub9cc \uae30\ub2e4\ub824 \uc8fc\uc138\uc694.");
			progressDialog.setCancelable(true);
		}
	}

	// ///////////////////////////////////////////////////////////////
	// life cycle
	// ///////////////////////////////////////////////////////////////

	@Override
	protected void onPause() {
		super.onPause();
		// callbackHandler is a static field, so it is cleared on pause and set again on resume;
		// while paused it is null.
		PushCoreAgent.callbackHandler = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushCoreAgent.callbackHandler = mMessageHandler;

		// Every resume reloads the config when logged in, so returning to the screen refreshes it.
		checkLoginAndLoad();
	}

	@Override
	protected void onDestroy() {
		LoginManager.getInstance().removeLoginEventListener(loginListener);
		super.onDestroy();
	}

	final LoginEventListener loginListener = new LoginEventListener() {

		@Override
		public void onLoginEvent(int event, String msg) {

			switch (event) {
			case LoginManager.EVENT_LOGIN:
				// A login event whose msg is not success closes the screen; the other events take
				// no action.
				if (!msg.equals("success")) {
					finish();
				}
				break;
			case LoginManager.EVENT_LOGOUT:
				if (msg.equals("success")) {
				}
				break;
			case LoginManager.EVENT_LOGIN_START:
				if (msg.equals("success")) {
				}
				break;
			default:
				break;
			}

		}
	};

	// //////////////////////////////////////////
	// main handler
	// //////////////////////////////////////////

	Handler mMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every message, whatever its code, closes the progress dialog first.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// ignore results once the screen is closing.
			if (SetupPushNotiServiceActivity.this == null || SetupPushNotiServiceActivity.this.isFinishing()) {
				return;
			}

			Logger.d("SetupPushNotiServiceActivity", "mMessageHandler what = " + msg.what);

			// Code 102 disables the panel and offers a retry that requests again; 103 requests
			// again when obj is set; 104 and 106 toast and disable the panel; 105 toasts when obj
			// is null; 108 to 110 toast and request again on failure; 112 applies a returned time
			// config.
			switch (msg.what) {
			case 102:
				pushPanel.setEnabled(false);
				NetworkState.showRetry(SetupPushNotiServiceActivity.this, new NetworkState.RetryListener() {

					@Override
					public void onResult(boolean isRetryConfirmed) {
						if (isRetryConfirmed) {
							requestPushConfig();
						}
					}
				});
				break;

			case 103:

				try {
					if (msg.obj != null) {
						Logger.d("SetupPushNotiServiceActivity",
								"PushLogic.PUSH_LOGIC_TYPE_INITIALIZE_CONFIGS call getPushAllConfigData()");
						requestPushConfig();

					} else {
						Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (ClassCastException e) {
					Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
							Toast.LENGTH_SHORT).show();
					Logger.printStackTrace(e);
				}

				break;

			case 104:
				Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
						Toast.LENGTH_SHORT).show();
				pushPanel.setEnabled(false);
				break;

			case 105:
				try {
					if (msg.obj == null) {
						Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (ClassCastException e) {
					Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
							Toast.LENGTH_SHORT).show();
					Logger.printStackTrace(e);
				}
				break;

			case 106:
				Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
						Toast.LENGTH_SHORT).show();
				pushPanel.setEnabled(false);
				break;

			case 108:
			case 109:
			case 110:
				// a missing or non-zero result means the change failed.
				try {
					// The Integer cast throws ClassCastException for any other object type, which
					// is handled below the same way as a failure.
					if (msg.obj == null || (Integer) msg.obj != 0) {
						Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
								Toast.LENGTH_SHORT).show();
						requestPushConfig();
					}
				} catch (ClassCastException e) {
					Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
							Toast.LENGTH_SHORT).show();
					requestPushConfig();
					Logger.printStackTrace(e);
				}

				break;

			case 112:
				// Acts only while the time progress bar is visible, that is, after
				// saveEtiquetteTime on the panel; otherwise the message is ignored.
				if (pushPanel != null && pushPanel.getPushNotiEtiquetteTimeLoadingProgress() != null
						&& pushPanel.getPushNotiEtiquetteTimeLoadingProgress().getVisibility() == View.VISIBLE) {

					try {
						if (msg.obj == null) {
							Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							// With no loaded config the new times are not shown, but the rows are
							// still re-enabled below.
							if (pushConfigAggregator != null) {
								// An obj of another type throws here and ends in the toast; the
								// rows are re-enabled in either case.
								pushConfigAggregator.timeConfig = (PushEtiquetteTimeConfig) msg.obj;
								pushPanel.setEtiquetteTimeText(true, pushConfigAggregator.timeConfig.startTime);
								pushPanel.setEtiquetteTimeText(false, pushConfigAggregator.timeConfig.endTime);
							}
						}
					} catch (ClassCastException e) {
						Logger.printStackTrace(e);
						Toast.makeText(SetupPushNotiServiceActivity.this, getText(R.string.getting_data_fail),
								Toast.LENGTH_SHORT).show();
					}

					// response received, enable the time buttons again.
					if (pushPanel.getEtiquetteStartTime() != null) {
						pushPanel.getEtiquetteStartTime().setEnabled(true);
					}

					if (pushPanel.getEtiquetteEndTime() != null) {
						pushPanel.getEtiquetteEndTime().setEnabled(true);
					}

					pushPanel.getPushNotiEtiquetteTimeLoadingProgress().setVisibility(View.GONE);
				}

				break;

			default:
				break;

			}
		}
	};
}
