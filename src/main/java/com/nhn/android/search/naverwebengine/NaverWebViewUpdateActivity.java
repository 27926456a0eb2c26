/*
 * Asks the user to install or upgrade the Naver browser engine, choosing the dialog from
 * WebEngineVersions.compareWithPackageVersion each time showDialog runs. In the install case,
 * confirming shows a progress dialog and, after two seconds, starts
 * NaverWebViewUpdateIntentService; success stores the enabled flag as true and restarts the app to
 * home. In the upgrade case, confirming opens the store page and sets retryRequested, so onResume
 * rebuilds the dialog when the user returns. Declining, or a negative comparison, stores the flag
 * as false and finishes.
 */
package com.nhn.android.search.naverwebengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.AppRestarter;
import com.nhn.webkit.WebEngine;

public class NaverWebViewUpdateActivity extends Activity {
	
	private static String TAG = "NaverWebViewUpdateActivity";
	
	private Button positiveButton = null;
	
	private Button negativeButton = null;
	
	private AlertDialog dialog = null;
	
	/**
	 * Set when the store is opened; onResume consumes it once to re-run showDialog.
	 */
	private boolean retryRequested = false;
	
	public static String UPDATE_ACTION = "com.nhn.android.WEBENGINE_UPDATE";

	public NaverWebViewResultReceiver resultReceiver;
	
    private NaverWebViewResultReceiver.ResultListener resultListener;
    
    /**
     * Wired in onShow because getButton returns the buttons only after show, and clicks handled
     * this way leave the dialog open.
     */
    DialogInterface.OnShowListener installShowListener = new DialogInterface.OnShowListener() {
		
		@Override
		public void onShow(DialogInterface dialogInterface) {
			positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// 설치
			positiveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startUpdate();
				}
			});
			
			negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			// 나중에
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Declining records the engine as disabled before closing.
					WebEngineVersions.saveEnabled(getApplicationContext(), false);
					finish();
				}
			});
		}
	};
	/**
	 * Unlike the install listener, the positive button here keeps this activity running and opens
	 * the store; the dialog stays shown until onResume replaces it.
	 */
	DialogInterface.OnShowListener upgradeShowListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialogInterface) {
			positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// 설치
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					retryRequested = true;
					
					NaverWebViewUpdateActivity.this.openMarket();
				}
			});
			
			negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			// 나중에
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WebEngineVersions.saveEnabled(getApplicationContext(), false);
					finish();
				}
			});
		}
	};
	
	private void showProgress(Context context) {
        progressDialog = ProgressDialog.show(context,
                "", "브라우저엔진 설정 중입니다.");
    }
	
	/**
	 * Worked cases: a comparison of 0 gives the install dialog, 1 gives the upgrade dialog, and -1
	 * gives no dialog, which disables the engine and finishes at once.
	 */
	private void showDialog() {
		int versionCheck = WebEngineVersions.compareWithPackageVersion(this.getApplicationContext());
		if(versionCheck == 0){
			dialog = createInstallDialog();
			dialog.setOnShowListener(installShowListener);
		} else if(versionCheck > 0) {
			dialog = createUpgradeDialog();
			dialog.setOnShowListener(upgradeShowListener);
		} else {
			dialog = null;
		}
		
		if(dialog != null){
			dialog.show();
			// The message view exists only once the dialog is shown, so the text size is applied
			// afterwards.
			TextView textView = (TextView)dialog.findViewById(android.R.id.message);
			textView.setTextSize(16);
		} else {
			WebEngineVersions.saveEnabled(this.getApplicationContext(), false);
			finish();
		}
	}
	
	private AlertDialog createInstallDialog(){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		alertBuilder.setTitle(R.string.webengine_update_title);
		alertBuilder.setMessage(getText(R.string.webengine_update_summary));
		alertBuilder.setPositiveButton(R.string.webengine_update_button_positive, null);
		alertBuilder.setNegativeButton(R.string.webview_update_button_negative, null);
		alertBuilder.setCancelable(false);

		return alertBuilder.create();
	}
	
	private AlertDialog createUpgradeDialog(){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		alertBuilder.setTitle(R.string.webengine_update_title);
		alertBuilder.setMessage(getText(R.string.webengine_upgrade_summary));
		alertBuilder.setPositiveButton(R.string.webengine_upgrade_button_positive, null);
		alertBuilder.setNegativeButton(R.string.webview_update_button_negative, null);
		alertBuilder.setCancelable(false);

		return alertBuilder.create();
	}
	
	private void openMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the store listing for the engine package through a market: URI.
		intent.setData(Uri.parse("market://details?id=" + WebEngine.NAVER_WEBENGINE_PKGNAME));
		startActivity(intent);
		
		Toast.makeText(this, "네이버 브라우저엔진을 설치하세요.", Toast.LENGTH_LONG).show();
    }
	
	private void startUpdate(){
		showProgress(this);

  	    // Delays the service start by 2000 ms on a main-thread Handler so the progress dialog is
  	    // up first; the receiver's own Handler delivers results to resultListener on the UI
  	    // thread.
  	    new Handler().postDelayed(new Runnable(){
  		    @Override
  		    public void run() {
  		    	resultReceiver = new NaverWebViewResultReceiver(new Handler());
  		    	resultReceiver.setListener(resultListener);
  		    	
  		    	Intent intent = new Intent(NaverWebViewUpdateActivity.this, NaverWebViewUpdateIntentService.class);
  		    	intent.putExtra("result_receiver", resultReceiver);
  		    	startService(intent);
  		    }
  	    }, 2000);
	}
	
	private ProgressDialog progressDialog = null;
	/**
	 * Nulls the field after dismissing, so repeated calls do nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_update_layout);

		resultListener = new NaverWebViewResultReceiver.ResultListener() {

			public void onResult(int resultCode, Bundle resultData) {
				dismissProgress();

				switch (resultCode) {
				case 2: // update succeeded
					Logger.d(TAG, "update success");
					// The flag is written before restartToHome is called.
					WebEngineVersions.saveEnabled(NaverWebViewUpdateActivity.this.getApplicationContext(), true);
					AppRestarter.restartToHome(NaverWebViewUpdateActivity.this, true);
					break;

				case 3: // update failed
					// On failure or low storage only a toast appears; the install dialog is still
					// open, so pressing install again repeats startUpdate.
					Toast.makeText(NaverWebViewUpdateActivity.this, "업데이트를 실패하였습니다.", Toast.LENGTH_SHORT).show();
					Logger.d(TAG, "update fail");
					break;

				case 5: // not enough storage space
					Toast.makeText(NaverWebViewUpdateActivity.this, "네이버 브라우저엔진 저장 공간이 부족합니다.", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		showDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Runs on return from the store: the old dialog is dismissed and cleared, the flag is
		// reset so this fires once, and showDialog re-checks the version, which may now give the
		// install dialog or finish.
		if (retryRequested) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			
			retryRequested = false;
			
			showDialog();
		}
		
		super.onResume();
	}
}
