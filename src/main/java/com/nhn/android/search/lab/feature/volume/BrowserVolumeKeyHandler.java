/*
 * Maps the volume keys' refresh and multi-page actions onto the in-app browser. A refresh reloads
 * the multi web view, and the other key opens the browser controller. Both act only while the
 * controller is hidden.
 */
package com.nhn.android.search.lab.feature.volume;

import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager;

public class BrowserVolumeKeyHandler extends VolumeKeyHandler {

	private InAppBrowserActivity browserActivity;

	public BrowserVolumeKeyHandler(InAppBrowserActivity activity) {
		this.browserActivity = activity;
		// Without an activity the callback stays null, and VolumeKeyHandler then skips the scroll,
		// top/bottom and page actions.
		if (this.browserActivity != null) {
			callback = this.browserActivity.getMultiWebView();
		}
	}

	@Override
	protected void volumeUp() {
		if (!browserActivity.isControllerShown()) {
			MultiWebViewManager wvm = browserActivity.getMultiWebView();
			if (wvm != null) {
				wvm.reload();
			}
		}
	}

	@Override
	protected void volumeDown() {
		if (!browserActivity.isControllerShown()) {
			browserActivity.showController(true);
		}
	}
}
