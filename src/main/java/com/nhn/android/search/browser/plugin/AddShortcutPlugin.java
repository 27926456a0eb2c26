package com.nhn.android.search.browser.plugin;

import com.nhn.android.search.browser.menu.common.ShortcutIconDownloader;
import com.nhn.android.search.ui.home.ShortcutHelper;
import java.net.URL;
import java.io.InputStream;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 홈화면에 아이콘 바로가기를 생성하는 플러그인 입니다. 스킴 규격
 * <p/>
 * naversearchapp://addshortcut/?title=&serviceCode=&url=&icon=&version=
 */
public class AddShortcutPlugin extends WebServicePlugin {

	/**
	 * Supplies the parent Activity that processURL uses as the context for the confirmation
	 * dialog.
	 */
	public IWebServicePlugin host = null;

	public AddShortcutPlugin(IWebServicePlugin host) {
		this.host = host;
	}

	@Override
	public int getPlugInCode() {
		return 1000;
	}

	@Override
	public boolean isMatchedURL(String url) {
		// naversearchapp://addshortcut/?title=타이틀&serviceCode=code&url=url&icon=icon&version=25

		if (url.startsWith("intent://")) {
			try {
				Intent urlIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				url = urlIntent.getDataString();
			} catch (Throwable ignore) {
				return false;
			}
		}

		if (url.startsWith("naversearchapp:") == false)
			return false;

		Uri uri = Uri.parse(url);

		if (TextUtils.equals(uri.getHost(), "addshortcut") == false)
			return false;

		return true;
	}

    /**
     * Returns the images directory's absolute path with a trailing slash, so file names can be
     * appended directly, or null when AppStorage yields no directory.
     */
    public static String getShortcutDirectory(Context context){
        String shortcutsDirectory = null;
        File f = AppStorage.getImagesDir(context.getApplicationContext());
        if(f!=null) {
            shortcutsDirectory =f.getAbsolutePath()+"/";
        }
        return shortcutsDirectory;
    }

	public static boolean addShortcut(Context context, String title,
			Uri uri, int themeResourceId,
			final DialogInterface.OnDismissListener dialogListener) {

		// Passes isDirectForward as false, so this overload always asks the user to confirm.
		return addShortcut(context, title,  uri, themeResourceId, false, dialogListener);
	}

	public static boolean addShortcut(Context context, String title,
			Uri uri, int themeResourceId, boolean isDirectForward,
			final DialogInterface.OnDismissListener dialogListener) {
		boolean isExecuted = false;

		// check url
		String shortcutTitle = uri.getQueryParameter("title");
		String serviceCode = uri.getQueryParameter("serviceCode");
		String url = uri.getQueryParameter("url");
		String icon = uri.getQueryParameter("icon");

		// All four parameters are required; if any is missing the link is rejected without showing
		// a dialog.
		if (TextUtils.isEmpty(shortcutTitle) || TextUtils.isEmpty(url)
				|| TextUtils.isEmpty(icon) || TextUtils.isEmpty(serviceCode)) {
			return false;
		}

		String actionUrl = url.trim();

		// Trimming can leave a whitespace-only url empty, e.g. url=%20%20, so the check is
		// repeated on the trimmed value.
		if (TextUtils.isEmpty(shortcutTitle) || TextUtils.isEmpty(actionUrl)
				|| TextUtils.isEmpty(icon)
				|| TextUtils.isEmpty(serviceCode)) {
			return false;
		}

		boolean needConfirm = !isDirectForward;
		Runnable addShotcutRunnable = new ShortcutRunnable(context, shortcutTitle,
				actionUrl, serviceCode, icon);

		// Without confirmation the shortcut is requested at once and the listener is called
		// directly with a null dialog, so dialogListener must not be null on this path.
		if (!needConfirm) {
			addShotcutRunnable.run();
			dialogListener.onDismiss(null);
		} else {
			AlertDialog.Builder builder;
			if (themeResourceId != 0) {
				builder = new AlertDialog.Builder(context, themeResourceId);
			} else {
				builder = new AlertDialog.Builder(context);
			}

			String message = "이 페이지에서 '" + shortcutTitle
					+ "' 바로가기를 추가하려고 합니다.\n\n홈 화면에 바로가기를 추가하시겠습니까?";
			builder.setMessage(message);

			// The positive button runs the shortcut request and then dismisses the dialog, which
			// reaches dialogListener through setOnDismissListener; the negative button only
			// dismisses.
			builder.setPositiveButton("추가", new AddClickListener(
					addShotcutRunnable));
			builder.setNegativeButton("취소", new CancelClickListener());

			AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(dialogListener);
			dialog.show();
		}

		// True means the link was accepted, not that the shortcut exists yet, because the icon
		// download and launcher request happen later on another thread.
		isExecuted = true;

		return isExecuted;
	}

	@Override
	public boolean processURL(WebView webView, String url, Object paramsMap) {

		boolean isExecuted = true;
		String pageUrl = null;
		// If reading the current page URL throws, the link is reported as handled without adding
		// anything.
		if (webView != null) {
			try {
				pageUrl = webView.getUrl();
			} catch (Throwable e) {
				return isExecuted;
			}
		}

		try {
			Uri uri = Uri.parse(url);

			// The host's Activity is the dialog context and isDirectForward stays false, so a
			// confirmation dialog is always shown here.
			isExecuted = addShortcut(host.getParentActivity(), pageUrl, uri,
					0, null);
		} catch(Throwable e) {
			// the scheme is still reported as handled
		}
		return isExecuted;
	}

	/**
	 * Fetches the icon off the UI thread and asks the launcher for a shortcut that opens actionUrl
	 * in this app.
	 */
	static class ShortcutRunnable implements Runnable {
		private final Context context;
		private final String title;
		private final String actionUrl;
		private final String serviceCode;
		private final String iconUrl;

		ShortcutRunnable(Context context, String title, String actionUrl, String serviceCode, String iconUrl) {
			// Keeping the application context means the background thread holds no reference to
			// the Activity that showed the dialog.
			this.context = context.getApplicationContext();
			this.title = title;
			this.actionUrl = actionUrl;
			this.serviceCode = serviceCode;
			this.iconUrl = iconUrl;
		}

		@Override
		public void run() {
			// The icon is fetched over the network, which Android does not allow on the main
			// thread, so the work runs on a new thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap icon = null;
					try {
						InputStream input = new URL(iconUrl).openStream();
						try {
							icon = BitmapFactory.decodeStream(input);
						} finally {
							input.close();
						}
					} catch (Exception e) {
						// If the download or decode fails, icon stays null and the shortcut is
						// still added with whatever createDefaultIcon produces from it.
						e.printStackTrace();
					}
					Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
					// Binding the intent to this package makes the shortcut open the url in this
					// app rather than any browser; serviceCode travels as an extra.
					shortcutIntent.setPackage(context.getPackageName());
					shortcutIntent.putExtra("serviceCode", serviceCode);
					ShortcutHelper.addShortcut(context, title,
							ShortcutIconDownloader.createDefaultIcon(context, icon, false), false, shortcutIntent);
				}
			}).start();
		}
	}

	static class AddClickListener implements DialogInterface.OnClickListener {
		private final Runnable action;

		AddClickListener(Runnable action) {
			this.action = action;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			action.run();
			dialog.dismiss();
		}
	}

	static class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
