/*
 * Turns the dialog into a download progress box: only the negative button is shown, a progress
 * layout goes into the middle container, the title is hidden and the given text appears as the
 * description. The bar gets a three-layer drawable, and setProgress updates both the bar and a
 * number label. createProgressDialog must run before setProgress.
 */
package com.nhn.android.search.lab.feature;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;

public class ProgressDialog2 extends FeatureDialog {
	ProgressBar progressBar;
	TextView progressText;

	public Dialog createProgressDialog(Context context, String param,
			final View.OnClickListener listener) {
		// param becomes the title, which is hidden just after, and is shown again below as the
		// description.
		createDialogWithTextAndVisibility(context, param, false, true, listener);

		ViewGroup progressView = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.indeterminated_progress_dialog, null);
		((ViewGroup) contentView.findViewById(R.id.midContainer))
				.addView(progressView);

		titleView.setVisibility(View.GONE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar);
		int fullColor = 0xffb7b7b7;
		int progressTransparentColor = 0xffb7b7b7;
		int progressColor = 0xff31a5ff;
		// The three layers are tied to the background, secondary and progress ids so the bar
		// drives the last one; its ScaleDrawable grows from the left, reaches full width at the
		// bar's maximum and keeps its height unscaled.
		LayerDrawable progressDrawable = new LayerDrawable(new Drawable[] {
				new ColorDrawable(fullColor),
				new ColorDrawable(progressTransparentColor),
				new ScaleDrawable(new ColorDrawable(progressColor),
						Gravity.LEFT, 1, -1) });

		progressDrawable.setId(0, android.R.id.background);
		progressDrawable.setId(1, android.R.id.secondaryProgress);
		progressDrawable.setId(2, android.R.id.progress);

		progressBar.setProgressDrawable(progressDrawable);

		progressText = (TextView) progressView.findViewById(R.id.progress);
		TextView desc = (TextView) progressView.findViewById(R.id.description);

		desc.setText(param);

		negativeButton.setText("다운로드 취소하기");

		return dialog;
	}

	public void setOnDismissListener(
			DialogInterface.OnDismissListener listener) {

		// Before a dialog is created the listener is dropped and only a log line remains.
		if (dialog != null) {
			Logger.d("LabProgressDialog", "set on dismiss dialog");

			dialog.setOnDismissListener(listener);
		} else {
			Logger.d("LabProgressDialog", "set on dismiss dialog is null");

		}

	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		// "%2d" pads to two characters: 5 shows as " 5", 42 as "42", 100 as "100".
		progressText.setText(String.format("%2d", progress));
	}

}
