package com.nhn.android.search.browser.plugin;

import android.content.Intent;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.android.search.ui.common.EffectActivity.SearchKeyBlocker;
import com.nhn.webkit.CookieManager;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class ImageDownloadPlugin extends WebServicePlugin {
	private static String scheme = "naversearchapp";
	private static String imageDownloadAction = "imagedownload";

	/**
	 * Both dialog buttons share this listener, which tells them apart by the button id.
	 */
	private DialogInterface.OnClickListener okListener = new ImageDownloadOkClickListener(this);
	private DialogInterface.OnCancelListener cancelListener = new ImageDownloadCancelListener(this);

	public ImageDownloadPlugin(IWebServicePlugin parent) {
		this.mParent = parent;
	}

	private void showUpgradeDialog() {
		Activity parentActivity = mParent.getParentActivity();

		// 팝업 띄우기(업그레이드 하시겠습니까)
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

		builder.setTitle(R.string.tryUpgrade);

		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setMessage(parentActivity.getText(R.string.youNeedtoUpgrade));

		builder.setPositiveButton(R.string.upgrade, okListener);
		builder.setNegativeButton(R.string.cancel, okListener);
		builder.setOnCancelListener(cancelListener);

		builder.setOnKeyListener(SearchKeyBlocker.getInstance());

		builder.show();
	}

	/**
	 * No version means supported; a version above 25, e.g. 26, shows the upgrade dialog and
	 * rejects the link, while a non-numeric value fails to parse and rejects it without a dialog.
	 */
	private boolean isVersionSupported(String url) {
		try {
			// naversearchapp://imagedownload?imageUrl=<image url>&version=24
			Uri uri = Uri.parse(url);
			if (uri == null) {
				return false;
			}

			String version = uri.getQueryParameter("version");
			if (version != null) {
				int cver = Integer.valueOf(version).intValue();
				if (cver > 25) {
					showUpgradeDialog();
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		}
	}

	@Override
	public boolean isMatchedURL(String url) {


		if(url == null || !url.startsWith(scheme + "://" + imageDownloadAction)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean processURL(WebView webView, String url, Object paramsMap) {

		try {
			if (isVersionSupported(url) == false)
				return false;

			DownloadWebListener downloadWebListener = new DownloadWebListener(mParent.getParentActivity(), null);

			Uri uri = Uri.parse(url);
			String imageUrl = uri.getQueryParameter("imageUrl");

			String cookies = null;

			// Cookies are only looked up for a non-empty URL; an empty one still reaches
			// startDownload, with null cookies.
			if (!TextUtils.isEmpty(imageUrl)) {
				cookies = CookieManager.getInstance().getCookie(imageUrl);
			}
			downloadWebListener.startDownload(imageUrl, cookies);

			return true;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		return false;
	}



	/**
	 * Upgrade dialog answer: "upgrade" opens the app's store page, any other button just closes.
	 */
	static class ImageDownloadOkClickListener implements DialogInterface.OnClickListener {
		private final ImageDownloadPlugin plugin;

		ImageDownloadOkClickListener(ImageDownloadPlugin plugin) {
			this.plugin = plugin;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Delegates to answer with the plugin's parent, read at the moment the button is
			// clicked.
			answer(dialog, which, plugin.mParent);
		}

		/**
		 * Shared with the network type plugin's upgrade dialog.
		 */
		static void answer(DialogInterface dialog, int which, IWebServicePlugin parent) {
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE && parent != null) {
				Activity activity = parent.getParentActivity();
				if (activity != null) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					} catch (Exception e) {
						Logger.printStackTrace(e);
					}
				}
			}
		}
	}

	static class ImageDownloadCancelListener implements DialogInterface.OnCancelListener {
		private final ImageDownloadPlugin plugin;

		ImageDownloadCancelListener(ImageDownloadPlugin plugin) {
			this.plugin = plugin;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Back or an outside touch only closes the dialog and opens no store page.
			dialog.dismiss();
		}
	}
}
