/*
 * Maps the volume keys' refresh and multi-page actions onto the home screen. Volume up calls
 * onBannerHidden on the current home fragment, and volume down opens the multi-page controller.
 * The fragment used for the scroll callbacks is the one current when the handler is constructed.
 */
package com.nhn.android.search.lab.feature.volume;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.proto.AbsHomeFragment;
import com.nhn.android.search.proto.LightMainFragment;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.proto.SectionViewerFragment;

public class HomeVolumeKeyHandler extends VolumeKeyHandler {

	private MainActivity activity;

	public HomeVolumeKeyHandler(MainActivity activity) {
		this.activity = activity;
		if (this.activity != null) {
			callback = this.activity.getCurrentHomeFragment();
		}
	}

	@Override
	protected void volumeUp() {
		if (activity != null) {
			// The fragment is looked up again on each press, unlike the callback captured in the
			// constructor. Only SectionViewerFragment and LightMainFragment react; other fragment
			// types do nothing.
			AbsHomeFragment fm = activity.getCurrentHomeFragment();
			if (fm != null) {
				if (fm instanceof SectionViewerFragment) {
					((SectionViewerFragment) fm).onBannerHidden();
				} else if (fm instanceof LightMainFragment) {
					((LightMainFragment) fm).onBannerHidden();
				}
			}
		}
	}

	@Override
	protected void volumeDown() {
		if (activity != null) {
            BrowserLauncher.openMultiController(activity);
		}
	}
}
