/*
 * Builds the backup confirmation dialog inside a Dialog the caller supplies. It inflates the
 * layout, fills in the profile name and picture whenever the profile connector reports them, shows
 * the backup date, and wires the caller's yes and no listeners. The dialog is returned unshown,
 * and it can only be closed through those buttons.
 */
package com.nhn.android.search.backup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.main.slidemenu.ProfileInfoConnector;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupDialogs {

	public static Dialog showBackupDialog(Dialog dialog, Activity activity, OnClickListener yes, OnClickListener no) {
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		String datetext = todayDateText();

		View v = View.inflate(activity, R.layout.slide_menu_backup, null);
		dialog.setContentView(v);
		ImageView imageview = (ImageView) v.findViewById(R.id.profile_image);
		TextView name = (TextView) v.findViewById(R.id.profile_name);
		bindProfile(activity, imageview, name);

		TextView today = (TextView) v.findViewById(R.id.today_date);
		String dateformat = activity.getResources().getString(R.string.str_menu_backup_update);
		// The string resource is used as a format with one slot for the date text.
		today.setText(String.format(dateformat , datetext));

		View btnYes = v.findViewById(R.id.btn_menu_backup_start);
		btnYes.setOnClickListener(yes);
		View btnNo = v.findViewById(R.id.btn_menu_backup_cancel);
		btnNo.setOnClickListener(no);

		// Together with the next line, this stops outside taps and the back key from dismissing
		// the dialog, so the user must press yes or no.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	private static String todayDateText(){
		Date date = new java.util.Date();
		// The date shown comes from BackupTimestamp.getTimeStamp, not from the current clock. It
		// is formatted as a four-digit year, month and day separated by ". ".
		date.setTime(BackupTimestamp.getTimeStamp());
		SimpleDateFormat format = new SimpleDateFormat("yyyy. MM. dd");
		String datetext = format.format(date);
		return datetext;
	}

	private static void bindProfile(Activity activity, final ImageView imageview, final TextView textView) {

		ProfileInfoConnector profileInfoModel = ProfileInfoConnector.getInstance(activity);
		// The listener is registered before load is requested so that the loaded result reaches
		// these views; the name and image are each updated only when non-null.
		profileInfoModel.addImageListener(new ProfileInfoConnector.ImageListener() {
			@Override
			public void onImageReady(Bitmap bitmap, String name) {
				if(name != null)
					textView.setText(name);
				// Without an image the layout's placeholder stays.
				if (bitmap != null) {
					imageview.setImageBitmap(bitmap);
				}
			}
		});
		// Loading is requested only for a logged-in user; otherwise the views keep whatever the
		// layout provides.
		if (LoginManager.getInstance().isLoggedIn()) {
			profileInfoModel.load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_MAIN);
		}
	}

}
