/*
 * Web view fragment that adds a notification sub-settings plugin to the inherited plugin list and
 * shows a cancelable loading dialog while each page loads. URL loads are first offered to the
 * plugins, and only when none of them handles the URL does the parent fragment decide.
 */
package com.nhn.android.search.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.search.browser.plugin.NotiSubSettingPlugin;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class PluginWebFragment extends InAppWebViewFragment {
	private ProgressDialog progressDialog = null;

	private void showLoadingDialog() {
		// Keeps at most one dialog: a page start while a dialog is open reuses it, and
		// onPageFinished or onDestroy dismisses it and clears the field.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "", "\uc7a0\uc2dc\ub9cc \uae30\ub2e4\ub824 \uc8fc\uc138\uc694.");
			progressDialog.setCancelable(true);
		}
	}

	@Override
	public void onAttach(Context context) {
		// Added before super.onAttach, so the list already holds the plugin when the parent's
		// attach logic runs.
		mPlugInList.add(new NotiSubSettingPlugin(this));
		super.onAttach(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		showLoadingDialog();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		// Plugins are tried in list order, and the first matching plugin whose processURL returns
		// true stops the loop. If none does, result ends false and the parent's handling is used.
		for (WebServicePlugin ws : mPlugInList) {

			if (ws.isMatchedURL(url)) {
				result = ws.processURL(mWebView, url, null);
				if (result) {
					break;
				}
			} else {
				result = false;
			}

		}

		if (result == false) {
			result = super.shouldOverrideUrlLoading(view, url);
		}

		return result;
	}
}
