/*
 * Keeps the user's location consent for in-app web pages, and keeps a location cookie in step with
 * it. requestAgreement either records a refusal at once, or stores the chrome client and callback
 * and asks for consent. It skips the dialog when consent was set before or the user is logged in.
 * Agreeing or cancelling leads to onAgreed, which stores consent, starts an asynchronous location
 * request that sets or clears the cookie, and reports true. The dialog listeners read the fields
 * left by the last requestAgreement call, and the location request uses the context given to
 * setAppContext.
 */
package com.nhn.android.search.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.maps.maplib.NGeoPoint;
import com.nhn.android.naver.location_agree.NaverCPLocationAgree;
import com.nhn.android.search.location.LocationNGeoPointListener;
import com.nhn.android.search.location.LocationStateListener;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.preference.LocationCookieManager;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.webkit.WebChromeClient;

public class BrowserManager {

	private static BrowserManager instance = null;

	private NLocationManager locationManager = null;
	/**
	 * This field and callback are set only on the agreement path of requestAgreement, so a refusal
	 * call leaves the earlier values in place for the dialog listeners.
	 */
	private WebChromeClient webChromeClient = null;
	private Context context = null;
	private AgreementCallback callback = null;
	
	DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			onAgreed();
		}
	};

	/**
	 * Takes the same steps as the refusal branch of requestAgreement, but uses the stored chrome
	 * client and callback; the set-check key is left as it was.
	 */
	DialogInterface.OnClickListener disagreeListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

			AppPreferences.getInstance().setLocationAgreed(false);
			NLocationManager.release();

			if(webChromeClient != null){
				webChromeClient.invokeGeoCallBack(false);
			}

			LocationCookieManager.clearLocationCookie();
			
			if(callback != null) {
				callback.onAgreementResult(false);
			}
		}
	};

	public static BrowserManager getInstance() {
		if (null == instance ) {
			instance = new BrowserManager();
		}
		return instance;
	}

	public BrowserManager() {
	}

	private void showAgreementDialog() {
		
		if (context == null) {
			return;
		}
		
		// Only onAgreed writes this key as true, so after one agreement or cancel, later requests
		// skip the dialog; being logged in skips it too.
		boolean isSet = AppPreferences.getInstance().getBoolean("keyLocationAgreeSetCheck", false);
		if (isSet || LoginManager.getInstance().isLoggedIn()) {
			onAgreed();
		} else {
			AlertDialog.Builder builder = DialogManager.createLocationAgreeDialog(context, "\uC0D8\uD50C\uC571", agreeListener, disagreeListener);
			// Cancelling the dialog, for example with the back key, counts as agreement.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					onAgreed();
				}
			});
			builder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());

			builder.show();
		}
	}
	
	public void setLocationStateListener(LocationStateListener listner) {
		locationStateListener = listner;
	}
	
	private Context appContext = null;
	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}
	private LocationStateListener locationStateListener = null;

	/**
	 * On refusal, the code stores consent as false, releases the location manager, reports false
	 * to the given chrome client and callback, and clears the cookie, all before returning.
	 */
	public void requestAgreement(Context context, boolean bGeoPermissionFlag, WebChromeClient webChromeClient, AgreementCallback callback) {
		this.context = context;
		
		if(bGeoPermissionFlag) {
			this.webChromeClient = webChromeClient;
			this.callback = callback;
			
			showAgreementDialog();
		}
		else {

			AppPreferences.getInstance().setLocationAgreed(false);
			NLocationManager.release();

			if(webChromeClient != null){
				webChromeClient.invokeGeoCallBack(false);
			}

			LocationCookieManager.clearLocationCookie();
			
			if(callback != null) {
				callback.onAgreementResult(false);
			}
		}
	}
	
	/**
	 * The settings' location switch: applies the choice as requestAgreement does, then tells the
	 * handler that the agreement request is done, so it can read the stored state again.
	 */
	public void updateLocationAgree(Context context, boolean agree, WebChromeClient webChromeClient, final NaverCPLocationAgree.NACPLAHandler handler) {
		// The wrapper ignores agreed and reports the same GET_LOCATION_AGREE finish either way; a
		// null handler passes a null callback.
		requestAgreement(context, agree, webChromeClient, handler == null ? null : new AgreementCallback() {
			@Override
			public void onAgreementResult(boolean agreed) {
				handler.onNACPLAFinished(false, NaverCPLocationAgree.NAVER_CP_LOCATION_AGREE_REQUEST_TYPE.GET_LOCATION_AGREE, null);
			}
		});
	}

	/**
	 * The chrome client is told true only when the stored consent reads back as agreed, while the
	 * callback is told true in every case.
	 */
	public void onAgreed() {
		AppPreferences.getInstance().setLocationAgreed(true);
		AppPreferences.getInstance().putBoolean("keyLocationAgreeSetCheck", true);

		if (AppPreferences.getInstance().isLocationAgreed()) {
			requestLocationCookie();

			if (webChromeClient != null) {
				webChromeClient.invokeGeoCallBack(true);
			}
		}

		if (callback != null) {
			callback.onAgreementResult(true);
		}
	}
	
	public static interface AgreementCallback {

		public void onAgreementResult(boolean agreed);
		
	}

	/**
	 * The listener may run later. A non-null point with state EVENT_LOCATION_INVALIDATED is saved
	 * as the last latitude and longitude and written to the cookie. A null point clears the
	 * cookie, and other states keep it. The state listener is told of every result.
	 */
	public void requestLocationCookie(){
		Logger.i("LocationTest", "\n\n\n\n\nLocationAgreement | setLocationInfoCookie()=====");
		NLocationManager lm = NLocationManager.getInstance(appContext);
		Logger.i("LocationTest", "LocationAgreement | getLastNGeoPoint. " + "ThreadID=" + Thread.currentThread().getId());
		lm.requestLocation(new LocationNGeoPointListener() {
			@Override
			public void onReceiveLocation(NLocationManager nLocation, NGeoPoint geo, int locationstate) {
				Logger.i("LocationTest", "LocationAgreement onReceiveLocation geo = " + geo);
				if (geo != null) {
					if (locationstate == NLocationManager.EVENT_LOCATION_INVALIDATED) {
						AppPreferences.getInstance().setLastLatLon(String.valueOf(geo.getLatitude()), String.valueOf(geo.getLongitude()));
						LocationCookieManager.setLocationCookie(geo.getLatitude(),geo.getLongitude());
					}
				} else {
					LocationCookieManager.clearLocationCookie();
				}
				
				if(locationStateListener != null) {
					locationStateListener.onLocationStateChange(locationstate);
				}
			}
		});
		Logger.i("LocationTest", "LocationAgreement | getLastNGeoPoint. called__ ThreadID=" + Thread.currentThread().getId());
	}
}
