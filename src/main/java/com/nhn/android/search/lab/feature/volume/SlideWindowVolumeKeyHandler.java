/*
 * Maps the volume keys' refresh and multi-page actions onto the slide window. Volume up reloads
 * its web view. Volume down only shows a toast saying the action cannot be used here. The slide
 * fragment also serves as the scroll callback.
 */
package com.nhn.android.search.lab.feature.volume;

import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.slidewebview.SlideWebViewFragment;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;

public class SlideWindowVolumeKeyHandler extends VolumeKeyHandler {

	private SlideWindowActivity slideWindowActivity;

	public SlideWindowVolumeKeyHandler(SlideWindowActivity activity) {
		this.slideWindowActivity = activity;
		if (this.slideWindowActivity != null) {
			callback = this.slideWindowActivity.getSlideFragment();
		}
	}

	@Override
	protected void volumeUp() {
		if (slideWindowActivity != null) {
			SlideWebViewFragment wvf = slideWindowActivity.getSlideFragment();
			if (wvf != null) {
				wvf.reloadWebView();
			}
		}
	}

	@Override
	protected void volumeDown() {
		if (slideWindowActivity != null) {
			Toast.makeText(slideWindowActivity, R.string.lab_feature_volume_cannot_use, Toast.LENGTH_SHORT).show();
		}
	}
}
