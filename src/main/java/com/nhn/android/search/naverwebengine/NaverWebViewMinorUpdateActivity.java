/*
 * Prompts for a minor browser-engine update in a non-cancelable dialog as soon as the activity is
 * created. Pressing install shows a progress dialog and, two seconds later, starts
 * NaverWebViewUpdateIntentService with a NaverWebViewResultReceiver under the "result_receiver"
 * extra. The service's result comes back through resultListener, which closes the progress dialog
 * and then either restarts the app to home or shows a storage toast. Pressing later just finishes,
 * and onDestroy closes whichever dialogs are still open.
 */
package com.nhn.android.search.naverwebengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.AppRestarter;

public class NaverWebViewMinorUpdateActivity extends Activity {
	
	private static String TAG = "NaverWebViewUpdateActivity";
	
	private Button positiveButton = null;
	
	private Button negativeButton = null;
	
	private AlertDialog dialog = null;

	public NaverWebViewResultReceiver resultReceiver;
	
    private NaverWebViewResultReceiver.ResultListener resultListener;
    
    /**
     * Buttons are wired here because getButton returns them only after show, and a click handled
     * this way does not auto-dismiss the dialog, so it stays up behind the progress dialog.
     */
    DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
		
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
					finish();
				}
			});
		}
	};
	
	/**
	 * Keeps the dialog in progressDialog so dismissProgress can close it when a result arrives or
	 * the activity is destroyed.
	 */
	private void showProgress(Context context) {
        progressDialog = ProgressDialog.show(context,
                "", "브라우저엔진 설정 중입니다.");
    }
	
	private void showDialog() {
		dialog = createDialog();
		dialog.setOnShowListener(onShowListener);
		dialog.show();
		
		TextView textView = (TextView)dialog.findViewById(android.R.id.message);
		textView.setTextSize(16);
	}
	
	private AlertDialog createDialog(){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		alertBuilder.setTitle(R.string.webengine_update_title);
		alertBuilder.setMessage(getText(R.string.webengine_minor_update_summary2));
		alertBuilder.setPositiveButton(R.string.webengine_update_button_positive, null);
		alertBuilder.setNegativeButton(R.string.webview_update_button_negative, null);
		alertBuilder.setCancelable(false);

		return alertBuilder.create();
	}
	
	private void startUpdate(){
		showProgress(this);

  	    // The Handler binds to the main thread's looper, and the service starts 2000 ms after the
  	    // click, with the progress dialog already visible.
  	    new Handler().postDelayed(new Runnable(){
  		    @Override
  		    public void run() {
  		    	// Built inside run, so it takes the resultListener that onCreate already set; its
  		    	// own Handler makes onReceiveResult run on the main thread, where the dialogs can
  		    	// be dismissed.
  		    	resultReceiver = new NaverWebViewResultReceiver(new Handler());
  		    	resultReceiver.setListener(resultListener);
  		    	
					Intent intent = new Intent(NaverWebViewMinorUpdateActivity.this, NaverWebViewUpdateIntentService.class);
  		    	intent.putExtra("result_receiver", resultReceiver);
  		    	startService(intent);
  		    }
  	    }, 2000);
	}
	
	private ProgressDialog progressDialog = null;
	/**
	 * Clears the field after dismissing, so a second call, for example from onDestroy after a
	 * result, does nothing.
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

					AppRestarter.restartToHome(NaverWebViewMinorUpdateActivity.this, true);
					break;

				case 5: // not enough storage space
					Toast.makeText(NaverWebViewMinorUpdateActivity.this, "네이버 브라우저엔진 저장 공간이 부족합니다.", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		showDialog();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null){
			dialog.dismiss();
		}
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
