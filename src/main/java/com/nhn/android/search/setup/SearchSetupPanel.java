/*
 * Runs the search-settings panel: the location-use, quick search bar and storage-permission
 * checkboxes. Turning location on can pass through the runtime permission, the device location
 * service, a network check, a server agreement query, an agreement token and an in-app terms page,
 * with results coming back through the NaverCPLocationAgree listener and onActivityResult. The
 * termAgreePending and locationAgreeRequested flags carry that flow between callbacks. Whenever a
 * flow ends or fails, resetLocationState clears both flags and syncs the checkbox to the stored
 * preference.
 */
package com.nhn.android.search.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONObject;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.login.LoginManager;
import com.nhn.android.naver.location_agree.NaverCPLocationAgree;
import com.nhn.android.naver.location_agree.NaverCPLocationAgree.NAVER_CP_LOCATION_AGREE_REQUEST_TYPE;
import com.nhn.android.naver.location_agree.NaverCPLocationAgreeConnection.LOCATION_AGREE_RESULT;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.BrowserManager;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.location.LocationUtils;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.setup.control.CheckBoxPreference;
import com.nhn.android.search.setup.control.PreferenceGroup;
import com.nhn.android.search.setup.control.PreferenceView;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.AnimatedCheckBox;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.widget.QuickSearchBarProvider;
import com.nhn.android.system.RuntimePermissions;

/**
 * 검색관련설정 패널
 *
 */
public class SearchSetupPanel extends PreferenceGroup implements NaverCPLocationAgree.LocationAgreeListener {

	/**
	 * The constructor's context; it is cast to Activity for progress dialogs, permission requests
	 * and the in-app browser, so the panel must be hosted by an Activity.
	 */
	private Context context;

	/**
	 * Assigned in onPreferenceBound and null until then; only syncLocationCheck checks for null,
	 * and the other handlers dereference it directly.
	 */
	private AnimatedCheckBox locationCheckBox;

	private AnimatedCheckBox storageCheckBox;

	/**
	 * Notified when the location agreement ends up off; SetupActivity passes in the push panel's
	 * listener.
	 */
	private PushSetupPanel.OnLocationAgreementOffListener offListener;

	/**
	 * Set once the terms page has been opened for a token. While it is set, an AGREE_NO result
	 * turns location off instead of requesting another token.
	 */
	private boolean termAgreePending = false;

	/**
	 * True only while a user-started ON request from applyLocationToggle is running. It gates the
	 * token request, the terms page and the error toast.
	 */
	private boolean locationAgreeRequested = false;

    public SearchSetupPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context = context;

		// The panel registers with the state controller only when it is hosted in an
		// EffectActivity.
		if (context instanceof EffectActivity) {
			((EffectActivity)context).addToStateController(this);
		}
	}

	/**
	 * 위치 서비스 ON/OFF 처리
	 */
	private boolean applyLocationToggle(boolean checkState){

		//1. 기기의 위치서비스가 Disable 되어 있다면
		if(checkState && !LocationUtils.isLocationServiceEnabled(context)) {

			// The device location service is off, so the user is offered the device settings.
			// Choosing them starts request code 6, which onActivityResult handles; the other
			// button and cancel both reset the checkbox.
			AlertDialog.Builder builder = DialogManager.createLocationSettingDialog(context,dialogClickListener, dialogClickListener);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					resetLocationState(false);
				}
			});

			// Installs DialogManager's search-key listener on the dialog.
			builder.setOnKeyListener(DialogManager.SearchKeyIgnoreListener.getInstnace());
			builder.show();

			// The reset runs right after show, so while the dialog is up the checkbox shows the
			// stored preference rather than the tapped state.
			resetLocationState(false);

		} else { //2. 기기의 위치서비스가 enable 되었거나 OFF 요청인 경우

	        // This one callback serves every branch below. It first syncs the checkbox to the
	        // stored preference. Only for GET_LOCATION_AGREE responses does it also dismiss
	        // progress, send the on/off click and notify offListener when the result is off.
	        NaverCPLocationAgree.NACPLAHandler currentResultCallback = new NaverCPLocationAgree.NACPLAHandler() {
				public void onNACPLAFinished(boolean noticeOnly, NAVER_CP_LOCATION_AGREE_REQUEST_TYPE type, JSONObject response) {

					final boolean enabled = AppPreferences.getInstance().isLocationEnabled();
					locationCheckBox.setChecked(enabled);
					if (type == NAVER_CP_LOCATION_AGREE_REQUEST_TYPE.GET_LOCATION_AGREE) {
						ProgressDialogManager.getInstance().dismissAll();

						if (enabled) {
							NClickTracker.getInstance().sendClick("stt.locon");
						}else {
							NClickTracker.getInstance().sendClick("stt.locoff");
							if(offListener != null){
								offListener.onLocationAgreementOff();
							}
						}
					}
				}
			};

			// When logged out, the agreement is updated straight to checkState, with no server
			// query or terms page. Nothing happens if BrowserManager has no instance.
			if (!LoginManager.getInstance().isLoggedIn()) {
				//3. 로그인하지 않은 상태
				if (BrowserManager.getInstance() != null) {
					BrowserManager.getInstance().updateLocationAgree(context, checkState, null, currentResultCallback);
				}

			} else {
				//5. 로그인한 상태에서 위치서비스 OFF시
				if(!checkState){

					//6. 동의 해제 처리
					BrowserManager.getInstance().updateLocationAgree(context, false, null, currentResultCallback);
				} else {

					//7. 네트워크가 안되는 경우에는 progress dialog 표시하지 않음
					if (NetworkState.checkConnectivity(context, true, new NetworkState.NetworkStateErrorListener(){
							// Closing the network error popup cancels the ON attempt and restores
							// the checkbox.
							@Override
							public void onNetworkErrorPopupClosed() {
								resetLocationState(false);
							}
						})) {

						// The flag must be set before the request, so that an AGREE_NO answer in
						// onLocationAgreeResult is treated as user-started and leads to a token
						// request.
						this.locationAgreeRequested = true;
						NaverCPLocationAgree.getInstance().requestLocationAgree(LoginManager.getInstance().getUserId(), LoginManager.getInstance().getCookie());
						// This progress dialog is dismissed by the agreement callback, by the
						// token branch or by resetLocationState.
						ProgressDialogManager.getInstance().showProgressDialog((Activity)context, 0, null);
					}
				}
			}
		}
		// Every path returns false; the callers in this document ignore the value.
		return false;
	}

	/**
	 * Cancels any agreement flow in progress. Logging and the off listener run only when the
	 * checkbox actually changes and sendLog is true. Example: checkbox checked, preference false,
	 * sendLog true leads to unchecked, "stt.locoff" sent and offListener notified. If the checkbox
	 * already matches the preference, nothing is sent.
	 */
	private void resetLocationState(boolean sendLog) {
		this.termAgreePending = false;
		this.locationAgreeRequested = false;

		ProgressDialogManager.getInstance().dismissAll();

		boolean enabled = AppPreferences.getInstance().isLocationEnabled();

		if (locationCheckBox.isChecked() != enabled) {
			locationCheckBox.setChecked(enabled);
			if (sendLog) {
				if(enabled)
					NClickTracker.getInstance().sendClick("stt.locon");
				else{
					NClickTracker.getInstance().sendClick("stt.locoff");
					if(offListener != null){
						offListener.onLocationAgreementOff();
					}
				}
			}
		}
	}

	/**
	 * Called from SetupActivity.refreshPanels. The null check covers calls made before the
	 * location preference is bound.
	 */
	public void syncLocationCheck() {
		if (locationCheckBox != null) {
			locationCheckBox.setChecked(AppPreferences.getInstance().isLocationEnabled());
		}
	}

	@Override
	public void onChildStateChanged(View child, int id) {
		// The cast assumes every child that reports a state change is a CheckBoxPreference.
		CheckBoxPreference preference = (CheckBoxPreference)child;
		boolean checked = preference.getChecked();

		switch (id) {
			case R.id.search_use_location:
				// The checkbox already holds the tapped state, so `on` is the state the user asked
				// for.
				boolean on = locationCheckBox.isChecked();

				// 런타임 퍼미션 동의했으면 기존 로직
				// 동의하지 않았다면 퍼미션 권한 요청
				if (on && !RuntimePermissions.isGrantedLocation(getContext())) {
					// The permission is requested only when turning on without a grant. If it is
					// granted, the flow continues as in the else branch. If it is denied, the
					// checkbox is cleared without animation and no agreement call is made.
					RuntimePermissions.requestLocation((Activity) context,
						new RuntimePermissions.RuntimePermissionsHandler() {
							@Override
							protected void onRuntimePermissionsHandle(PermissionStatus status) {
								if (status.all()) {
									locationCheckBox.setSmooth(false);
									locationCheckBox.setChecked(!on);
									locationCheckBox.setSmooth(true);
									applyLocationToggle(on);
								} else {
									locationCheckBox.setSmooth(false);
									locationCheckBox.setChecked(false);
									locationCheckBox.setSmooth(true);
								}
							}
						});
				} else {
					// The checkbox snaps back, without animation, to the state it had before the
					// tap. The agreement callback or a reset then moves it to the stored
					// preference. Example: the user taps off to on, so on=true and the checkbox
					// returns to unchecked; it becomes checked only after the server flow sets the
					// preference.
					locationCheckBox.setSmooth(false);
					locationCheckBox.setChecked(!on);
					locationCheckBox.setSmooth(true);
					applyLocationToggle(on);
				}
				break;

			case R.id.search_use_quicksearchbar:
				// The value is stored first and then read back to choose between the install and
				// remove widget broadcasts.
				AppPreferences.getInstance().setQuickSearchBarEnabled(checked);

				//app위젯 상태변화 갱신
				if (AppPreferences.getInstance().isQuickSearchBarEnabled()) {
					QuickSearchBarProvider.sendInstallBroadcast(SearchApplication.getAppContext());
				} else {
					QuickSearchBarProvider.sendRemoveBroadcast(SearchApplication.getAppContext());
				}
				break;

			case R.id.storage_permission:
				// Only checking the box requests storage permission, and a denial unchecks it
				// again. Unchecking it changes nothing else.
				if (checked) {
					// 저장소 권한 요청
					RuntimePermissions.requestStorage((Activity) getContext(),
						new RuntimePermissions.RuntimePermissionsHandler() {
							@Override
							protected void onRuntimePermissionsHandle(PermissionStatus status) {
								if (!status.all()) {
									storageCheckBox.setChecked(false);
								}
							}
						});
				}
				break;
		}
	}

	@Override
	protected void onPreferenceBound(PreferenceView view) {
		// Caches the location and storage checkboxes and seeds the location and quick search bar
		// checkboxes from preferences.
		switch (view.getId()) {
			case R.id.search_use_location:
				CheckBoxPreference checkboxLoc = (CheckBoxPreference)view;
				locationCheckBox = checkboxLoc.checkBox;
				locationCheckBox.setChecked(AppPreferences.getInstance().isLocationEnabled());
				break;

			case R.id.search_use_quicksearchbar:
				CheckBoxPreference checkboxBar = (CheckBoxPreference)view;
				checkboxBar.checkBox.setChecked(AppPreferences.getInstance().isQuickSearchBarEnabled());
				break;

			case R.id.storage_permission:
				CheckBoxPreference chkStgPerm = (CheckBoxPreference)view;
				storageCheckBox = chkStgPerm.checkBox;
				// A checked storage box is cleared when the permission is not currently granted.
				if (storageCheckBox.isChecked() &&
					!RuntimePermissions.isGrantedStorage(getContext())) {
					storageCheckBox.setChecked(false);
				}
				break;
		}
	}

	@Override
	public void onLocationAgreeResult(NAVER_CP_LOCATION_AGREE_REQUEST_TYPE requestType) {

		// Unlike the callback in applyLocationToggle, this one touches the checkbox only for
		// GET_LOCATION_AGREE responses.
		NaverCPLocationAgree.NACPLAHandler currentResultCallback = new NaverCPLocationAgree.NACPLAHandler() {
			public void onNACPLAFinished(boolean noticeOnly, NAVER_CP_LOCATION_AGREE_REQUEST_TYPE type, JSONObject response) {

				if (type == NAVER_CP_LOCATION_AGREE_REQUEST_TYPE.GET_LOCATION_AGREE) {
					ProgressDialogManager.getInstance().dismissAll();

					final boolean enabled = AppPreferences.getInstance().isLocationEnabled();
					locationCheckBox.setChecked(enabled);
					if (enabled) {
						NClickTracker.getInstance().sendClick("stt.locon");
					}else {
						NClickTracker.getInstance().sendClick("stt.locoff");
						if(offListener != null){
							offListener.onLocationAgreementOff();
						}
					}
				}
			}
		};

		// Agreement results other than AGREE_NO and AGREE_YES do nothing here.
		if (requestType == NAVER_CP_LOCATION_AGREE_REQUEST_TYPE.GET_LOCATION_AGREE) {

			//1. 위치서비스 동의를 하지 않은 경우
			if (NaverCPLocationAgree.getInstance().getLocationAgreeResult() == LOCATION_AGREE_RESULT.LOCATION_AGREE_RESULT_AGREE_NO) {

				//1.1 현재위치서비스 사용자가 직접 ON 하려고 한 경우
				if (locationAgreeRequested && !termAgreePending) {
					// This runs only for a user-started ON that has not yet reached the terms
					// page. The token answer comes back as GET_TOKEN_LOCATION_AGREE.
					NaverCPLocationAgree.getInstance().requestAgreeToken(LoginManager.getInstance().getUserId(), LoginManager.getInstance().getCookie());
				}

				//1.2 기본 위치서비스는 OFF 처리
				else {

					// This path is taken after the terms page was shown, or when the query did not
					// come from a user tap (onActivityResult case 3 clears both flags).
					if (BrowserManager.getInstance() != null) {
						BrowserManager.getInstance().updateLocationAgree(context, false, null, currentResultCallback);
					}

				}
			}

			//2. 위치서비스 동의를 받은 경우
			else if (NaverCPLocationAgree.getInstance().getLocationAgreeResult() == LOCATION_AGREE_RESULT.LOCATION_AGREE_RESULT_AGREE_YES) {
				if (BrowserManager.getInstance() != null) {
					BrowserManager.getInstance().updateLocationAgree(context, true, null, currentResultCallback);
				}

			}
		}

		//개인정보 약관동의 페이지 띄우기
		else if (requestType == NAVER_CP_LOCATION_AGREE_REQUEST_TYPE.GET_TOKEN_LOCATION_AGREE) {
			// Opens the terms page under request code 9. termAgreePending makes the next AGREE_NO
			// switch location off rather than loop back to another token request.
			if (locationAgreeRequested) {
				BrowserLauncher.openInAppBrowser((Activity)context,String.format("https://auth.portal.example/iasystem/m_pop?token=%s&todo=setTermAgree_popup&target=persAuth_popup&titleYN=N&finishStyle=01&return_url=", NaverCPLocationAgree.getInstance().getToken()), MultiWebViewMode.ONLOAD_OR_REPLACE, 9);
				termAgreePending = true;
				ProgressDialogManager.getInstance().dismissAll();
			}
		}
	}

	/**
	 * SDK 통신 에러 났을 경우
	 *
	 * 위치 동의 요청 중이었다면 메시지 띄우고 OFF 처리함
	 */
	@Override
	public void onLocationAgreeError(NAVER_CP_LOCATION_AGREE_REQUEST_TYPE requestType) {
		// The toast is shown only when the user started the request, but the state is always
		// reset.
		if (locationAgreeRequested) {
			Toast.makeText(context, context.getText(R.string.sync_fail_network), Toast.LENGTH_LONG).show();
		}
		resetLocationState(false);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		// Codes 6 and 9 are started by this panel (device settings and the terms page). Any code
		// not listed here just reaches super.
		switch (requestCode) {
			case 3:
				// Continues only when the result is OK and the login manager has a non-empty
				// cookie.
				if (resultCode != Activity.RESULT_CANCELED) {
					String authCode = LoginManager.getInstance().getCookie();

					if (resultCode == Activity.RESULT_OK && authCode != null && authCode.length() > 0) {
						if (AppPreferences.getInstance().isLocationEnabled()) {

							ProgressDialogManager.getInstance().showProgressDialog((Activity)context, 0, null);
							// Clearing both flags makes an AGREE_NO answer turn location off
							// instead of opening the terms page. The listener is set again before
							// the request.
							locationAgreeRequested = false;
							termAgreePending = false;
							NaverCPLocationAgree.getInstance().setListener(this);
							NaverCPLocationAgree.getInstance().requestLocationAgree(LoginManager.getInstance().getUserId(), authCode);

						}else {

							// With the preference off, no query is sent; the reset logs and
							// notifies only if the checkbox changes.
							resetLocationState(true);

						}
					}
				}

				break;

			case 4:
				// Queries the agreement again with the current cookie; the answer arrives through
				// onLocationAgreeResult.
				NaverCPLocationAgree.getInstance().requestLocationAgree(LoginManager.getInstance().getUserId(), LoginManager.getInstance().getCookie());
				break;

			case 6:

				//기기의 위치서비스 설정
				boolean isEnablePhoneLocation = LocationUtils.isLocationServiceEnabled(context);

				// The ON/OFF flow runs again using the device state. If the device is still off,
				// applyLocationToggle takes its OFF branch and sets the agreement to off. If it is
				// now on, the ON flow continues.
				locationCheckBox.setChecked(isEnablePhoneLocation);
				applyLocationToggle(isEnablePhoneLocation);

				//여전히 얻지 못한 경우 플래그처리
				if (!isEnablePhoneLocation) {
					NLocationManager.getInstance(context).onDeviceLocationDisabled();
				}
				break;

			case 9:
				// 약관동의 페이지에서 돌아온 경우

				if (resultCode == Activity.RESULT_CANCELED) {
					// Only a cancelled terms page resets the state here; otherwise the flow waits
					// for the next agreement result.
					resetLocationState(false);
				}
				break;
		}

		// super receives every request code, including the ones handled above.
		return super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public View onCreateView(Context context, AttributeSet attrs) {
        View view = inflateViewMaps(context, R.layout.setup_search_panel);
        this.rootView = (ViewGroup)view;
        // NaverCPLocationAgree is a shared instance with one listener, so this replaces any
        // earlier listener; onDestroy clears it again.
        NaverCPLocationAgree.getInstance().setListener(this);
        NaverCPLocationAgree.getInstance().setServiceCode("15");
        return view;
    }

    @Override
    public void onDestroy() {
        // Clearing the listener before super.onDestroy stops agreement callbacks from reaching
        // this destroyed panel.
        NaverCPLocationAgree.getInstance().setListener(null);
        super.onDestroy();
    }

    /**
     * 기기의 위치설정 변경 처리
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The positive button opens the device location settings under request code 6; any
            // other button resets the checkbox. The dialog is dismissed in both cases.
            if(which == DialogInterface.BUTTON_POSITIVE){

                startActivityForResult(LocationUtils.getLocationSettingIntent(), 6);

            } else {

                resetLocationState(false);

            }
            dialog.dismiss();
        }
    };

    /**
     * The listener is called only when an agreement callback or a logged reset leaves location
     * off.
     */
    public void setOnLocationAgreementOffListener(PushSetupPanel.OnLocationAgreementOffListener offListener){
      this.offListener = offListener;
    }
}
