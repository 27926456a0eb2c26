/*
 * Shows a push message above the lock screen as a dialog and acts on its buttons. onCreate and
 * onNewIntent both run setUpWindow. That sets the layout, reads the extras, builds or refreshes
 * the dialog, and registers a receiver that closes the screen on a finish broadcast. showDialog
 * picks the generic, weather or warning dialog and wires its buttons to open the service, exit or
 * open settings. onDestroy frees the dialog image, releases wake locks unless the broadcast closed
 * the screen, and unregisters the receiver.
 */
package com.nhn.android.search.notification.v2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.notification.AlarmWakeLock;
import com.nhn.android.search.setup.SetupPushNotiServiceActivity;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.weather.WeatherNotiConstants;

public class PushNotificationFullScreenActivity extends Activity {
	
	/**
	 * Static, so every instance shares it and each readIntentExtras overwrites it; button handlers
	 * use the per-instance currentPushData instead.
	 */
	protected static String pushData = null;
	/**
	 * Set by setUpContentView: true here, false in the popup subclass.
	 */
	public static boolean isFullScreen = false;
	protected PushNotificationDialog dialog = null;
	/**
	 * Set only by the finish broadcast; when true, onDestroy leaves wake locks alone.
	 */
	protected boolean popupFinished = false;
	
	private String pushSummary = null;
	private String pushTitle = null;
	private String pushContent = null;
	private String pushBigText = null;
	private String serviceId = null;
	private String notiId = null;
	private String currentPushData = null;
	private byte[] imageBytes = null;
	
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.d("PushNotificationFullScreenActivity", "action = " + action);
			if ("com.nhn.android.search.action.SMART_RECEIVER_ON_MESSAGEPUSH_NOTI_POPUP_FINISH".equals(action)) {
				if (PushNotificationFullScreenActivity.this != null) {
					popupFinished = true;
					finish();
				}
			}
			
		}
		
	};
	
	/**
	 * Used when the intent has newTask=true: hands the pData and notification id to a web view by
	 * broadcast instead of starting an activity.
	 */
	private void sendWebViewBroadcast(Context context) {
        Intent intent = new Intent("com.nhn.android.search.action.PUSH_GO_WEBVIEW");
        intent.addCategory("naverapp");
        intent.putExtra("pData", currentPushData);
        intent.putExtra("notiId", notiId);
        context.sendBroadcast(intent);
    }

	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nhn.android.search.action.SMART_RECEIVER_ON_MESSAGEPUSH_NOTI_POPUP_FINISH");
		registerReceiver(finishReceiver, filter);
	}

	private void unregisterFinishReceiver() {
		unregisterReceiver(finishReceiver);
	}

	/**
	 * True only for a plain PushNotificationDialog while the current service id is not weather;
	 * only such a dialog may be rebound in place.
	 */
	private boolean isGenericDialog() {
		if (dialog == null) return false;
		
		boolean isGeneric = false;
		if (!PushNotification.SERVICE_TYPE.WEATHER.getServiceId().equals(serviceId) && 
				!(dialog instanceof PushNotificationWeatherDialog) &&
				!(dialog instanceof PushNotificationWarnDialog)) {
			isGeneric = true;
		}
		
		return isGeneric;
	}

	/**
	 * The first image byte indexes bulletinTypeNames. Bytes are signed, so a stored 200 reads as
	 * -56 and is rejected, as is any index at or past the array length.
	 */
	private boolean hasWeatherType() {
		return imageBytes != null && imageBytes.length > 0 && imageBytes[0] >= 0
				&& imageBytes[0] < WeatherNotiConstants.bulletinTypeNames.length;
	}

	protected void readIntentExtras() {
		Intent intent = getIntent();
		pushSummary = intent.getStringExtra("pushSummary");
		pushTitle = intent.getStringExtra("pushTitle");
		pushContent = intent.getStringExtra("pushContent");
		pushBigText = intent.getStringExtra("pushBigText");
		pushData = intent.getStringExtra("pushPdata");
		currentPushData = pushData;
		serviceId = intent.getStringExtra("serviceId");
		notiId = intent.getStringExtra("notiId");
		imageBytes = intent.getByteArrayExtra("image");
		
		// Without pData there is nothing to open, so the activity is asked to finish.
		if (pushData == null) {
			Logger.e("PushNotificationFullScreenActivity", "content is null");
			finish();
		}
	}

	public void showDialog(final Activity activity) {
		// Weather and warning dialogs are never reused. If either the old dialog or the new
		// service id is not generic, the old dialog is dismissed and dropped. For example, a
		// generic dialog still showing plus a new generic message rebinds that same dialog, while
		// a weather message replaces it.
		if (dialog != null) {
			if (!isGenericDialog()) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		}
		
		
		if (dialog != null && dialog.isShowing()) {
			dialog.bindData(serviceId, pushTitle, pushContent, pushSummary, pushBigText, imageBytes);
		} else {
			
			// For weather, the first image byte must be a valid bulletin type, or the screen
			// closes with no dialog. A type named WARN gets the warning dialog, and any other type
			// gets the weather dialog.
			if (PushNotification.SERVICE_TYPE.WEATHER.getServiceId().equals(serviceId)) {
				if (!hasWeatherType()) {
					Logger.e("PushNotificationFullScreenActivity", "weather data is invalid");
					activity.finish();
					return;
				}
				byte typePos = imageBytes[0];
				if (!"WARN".equals(WeatherNotiConstants.bulletinTypeNames[typePos])) {
					dialog = new PushNotificationWeatherDialog(activity);
				} else {
					dialog = new PushNotificationWarnDialog(activity);
				}
				dialog.bindData(serviceId, pushTitle, pushContent, pushSummary, pushBigText, imageBytes);
			} else {
				dialog = new PushNotificationDialog(activity);
				dialog.bindData(serviceId, pushTitle, pushContent, pushSummary, pushBigText, imageBytes);
			}
			
			dialog.setButtonListener(new PushNotificationDialog.ButtonListener() {
				
				@Override
				public void onButtonClick(int buttonIndex) {
					switch (buttonIndex) {
					case 0:
						// newTask is read from the current intent, which onNewIntent replaces
						// through setIntent.
						if (activity.getIntent().getBooleanExtra("newTask", false)) {
							sendWebViewBroadcast(activity);
						} else {
							Intent intent = PushNotification.createIntent(activity, currentPushData, notiId, true);
							activity.startActivity(intent);
						}
						
						// The notification is cancelled by notiId.hashCode(); a hash of 0 is
						// skipped.
						if (notiId != null) {
							int notiIdInt = notiId.hashCode();
							if (notiIdInt != 0) {
								((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notiIdInt);
							}
						}
						NClickTracker.getInstance().sendClick("psh*p." + serviceId);
						activity.finish();
						break;
					case 1:
						NClickTracker.getInstance().sendClick("psh.popexit");
						activity.finish();
						break;
					case 2:
						NClickTracker.getInstance().sendClick("psh.popstt");
						openSettings();
						activity.finish();
						break;
					}
				}
			});
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			
			// A back-key press closes the activity; returning false leaves the event to the
			// dialog's own handling.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch(keyCode) {
						case KeyEvent.KEYCODE_BACK:
							activity.finish();
							break;
						}
					}
					return false;
				}
			});
			dialog.show();
		}
	}
	
	protected void setUpWindow() {
		final Window win = getWindow();
		// FLAG_SHOW_WHEN_LOCKED lets the screen appear above the lock screen. The order matters:
		// the layout is set before the dialog, and the extras are read before showDialog uses
		// them.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setUpContentView();
        readIntentExtras();
        showDialog(PushNotificationFullScreenActivity.this);
        registerFinishReceiver();
	}

	protected void setUpContentView() {
		isFullScreen = true;
        setContentView(R.layout.layout_message_push_noti_v2);
	}
	
	public void openSettings() {
		Intent intent = new Intent(PushNotificationFullScreenActivity.this, SetupPushNotiServiceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TOP closes any activities above an existing settings screen in its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 drops the closing animation; onCreate does the same for opening.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setUpWindow();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if (dialog != null) {
    		dialog.recycleImage();
        	dialog.dismiss();
        	dialog = null;
    	}
    	
    	if (!popupFinished) {
    		AlarmWakeLock.releaseWakeLocks();
    	}
    	
    	unregisterFinishReceiver();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so setUpWindow and the button handler read the new intent's
		// extras.
		setIntent(intent);
		setUpWindow();
		super.onNewIntent(intent);
	}
	
}
