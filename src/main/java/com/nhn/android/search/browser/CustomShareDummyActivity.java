/*
 * An activity with no layout of its own that routes a share request by the target package named in
 * the "package" extra. For LINE it opens the guide activity and finishes at once. For Band it
 * shows a download prompt and finishes when that dialog is dismissed, through onDismiss. For any
 * other package, or none, it finishes at once. A click statistic is sent only for the two known
 * targets.
 */
package com.nhn.android.search.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.browser.menu.common.MenuClickListener;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.home.LineGuideActivity;

public class CustomShareDummyActivity extends Activity implements DialogInterface.OnDismissListener {

	private void launchLineGuide() {
		Intent intent = new Intent(this, LineGuideActivity.class);
		// When "keyActiveAppCheck" is set, MULTIPLE_TASK is added to the flags, and the "newTask"
		// extra tells the guide which of the two launches it received.
		if(AppPreferences.getInstance().getBoolean("keyActiveAppCheck", false)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("newTask", true);
		}else{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("newTask", false);
		}
		startActivity(intent);
	}
	
	private void launchAppDownloader(String packageName) {
		Intent intent = new Intent(this, AppDownloaderActivity.class);
		// The downloader reads the target package from the "AUTO_START" extra.
		intent.putExtra("AUTO_START", packageName);
		startActivity(intent);
	}
	
	/**
	 * A null package name fails both TextUtils.equals checks and ends in finish.
	 */
	private void handlePackage(final String packageName, boolean isSecondary) {
		if (TextUtils.equals(packageName, "jp.naver.line.android")) {
			launchLineGuide();
			// finish only marks the activity for closing, so the click statistic below is still
			// sent.
			finish();
			NClickTracker.getInstance().sendNestedClick("line", MenuClickListener.makeNClickPrefix(true, isSecondary));
		} else if (TextUtils.equals(packageName, "com.nhn.android.band")) {
			int message = R.string.share_popup_band;
			int positive = R.string.btn_app_down;
			int negative =  R.string.cn_cancel_btn;
			NClickTracker.getInstance().sendNestedClick("band", MenuClickListener.makeNClickPrefix(true, isSecondary));

			// Showing a dialog on an activity that is already finishing is skipped, and the check
			// is repeated before show.
			if (!isFinishing() && message != 0) {
				AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
				adBuilder = adBuilder.setMessage(message) ;

				adBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launchAppDownloader(packageName);
					}
				});
				// A null listener still dismisses the dialog, which reaches onDismiss and finishes
				// the activity. The positive button also dismisses after starting the downloader.
				adBuilder.setNegativeButton(negative, null);
				if (!isFinishing()) {
					Dialog dialog = adBuilder.show();
					// The dismiss listener is attached after show, and a dismiss from either
					// button ends this activity.
					dialog.setOnDismissListener(this);
					TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
					if (messageText != null) {
						messageText.setGravity(Gravity.CENTER);
					}
				}
			}
		} else {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String reqPackage = getIntent().getStringExtra("package");
		// The extra is read under the key "is_secondry", so the sender must use that exact
		// spelling.
		boolean isSecondary = getIntent().getBooleanExtra("is_secondry", false);
		handlePackage(reqPackage, isSecondary);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
	
}
