/*
 * Static helpers for external browsers and the in-app web view. The default-browser checks read
 * either the package manager's preferred activities or the resolution of a sample http intent,
 * chosen by SystemInfo; resetDefaultBrowser builds on getDefaultBrowser. The two open methods try
 * three fixed browser packages in turn and then fall back to a chooser. One uses a chooser built
 * here that leaves out this app; the other uses the system resolver. Also strips two in-app marker
 * parameters from URLs, colors the status bar and posts URL loads to a view.
 */
package com.nhn.android.search.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import com.nhn.webkit.WebView;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import com.nhn.android.log.Logger;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.system.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 브라우저 관련 static 유틸 묶음
 */
public class BrowserUtils {
	/**
	 * 사용자 기본 브라우저를 가져온다. 기본 브라우저가 없으면 null 을 반환한다.
	 */
	public static ComponentName getDefaultBrowser(final Context context) {
		// Normally scans preferred activities. On devices flagged by SystemInfo, it resolves a
		// sample http view intent instead.
		if (!SystemInfo.hasProblemDefaultBrowserWithOldCode()) {
			// 보통 구 루틴
			final String TAG = "getCurDefaultBrowser()";
			ComponentName preferredActivity = null;

			List<ComponentName> prefActList = new ArrayList<ComponentName>();
			List<IntentFilter> intentList = new ArrayList<IntentFilter>();

			PackageManager packageManager = context.getPackageManager();

			// getPreferredActivities fills both lists in parallel, so index i of intentList
			// matches index i of prefActList.
			packageManager.getPreferredActivities(intentList, prefActList, null);

			for (int i = 0, nSize = intentList.size(); i < nSize; i++) {
				IntentFilter filter = intentList.get(i);

				Logger.d("BrowserUtils",
						String.format("%s i = %d, category = %s, packageName = %s", TAG, i, filter.getCategory(0),
								prefActList.get(i).getPackageName()));

				// The first filter with the view action, the default category and the http scheme
				// wins; if none matches, null is returned.
				if (filter.hasAction(Intent.ACTION_VIEW) && filter.hasCategory(Intent.CATEGORY_DEFAULT)
						&& filter.hasDataScheme("http")) {
					preferredActivity = prefActList.get(i);
					Logger.d("BrowserUtils",
							String.format("%s Select i = %d, packageName = %s, className = %s", TAG, i,
									preferredActivity.getPackageName(), preferredActivity.getClassName()));
					break;
				}
			}

			return preferredActivity;
		} else {
			// resolve code
			Intent openbrowsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));

			ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(openbrowsIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			
			final String resolverActivity = "com.android.internal.app.ResolverActivity";
			
			// With no default chosen, resolution lands on the system resolver activity, which is
			// reported as null rather than as a browser.
			if (resolveInfo.activityInfo.name.contains(resolverActivity)) {
				return null;
			} else {
				return new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
			}
		}

	}

	// url 에서 p__g=n__w, p__g=i__n 파라미터를 제거한다.
	public static String removeInAppParams(String url) {
		// Example: "a?x=1&p__g=n__w&y=2" becomes "a?x=1&y=2", "a?p__g=i__n" becomes "a", and "a?"
		// becomes "a". A URL without "?", or with one other lone parameter, returns unchanged.
		String result = url;
		if (!TextUtils.isEmpty(url)) {
			String newUrl = url;
			String subString = "";
			String querys = "";

			int pos = 0;

			try {
				querys = "";

				pos = newUrl.indexOf("?");
				if (pos > -1) {
					newUrl = url.substring(0, pos);
					subString = url.substring(pos + 1, url.length());

					if (!TextUtils.isEmpty(subString)) 
					{
						// With several parameters, each non-empty one other than the two markers
						// (matched ignoring case) is rejoined, the first after "?" and the rest
						// after "&". If none remain, only the part before "?" is kept.
						int posA = url.indexOf("&");
						String[] querysGroup = null;
						if (posA > -1) 
						{
							querysGroup = subString.split("&");
							if (querysGroup != null && querysGroup.length > 0)
							{
								for (int i = 0, nSize = querysGroup.length; i < nSize; i++) 
								{
									String query = querysGroup[i];

									if (!TextUtils.isEmpty(query)) 
									{
										if (!"p__g=n__w".equalsIgnoreCase(query)
												&& !"p__g=i__n".equalsIgnoreCase(query)) 
										{
											if (TextUtils.isEmpty(querys)) {
												querys = "?" + query;
											} else {
												querys += "&" + query;
											}
										}
									}
								}
							} else {
								// querysGroup is null.
								return result;
							}
						} else {
							// 파라미터가 하나인 경우.
							rTag: {
								// A lone parameter is removed only if it is one of the two
								// markers; any other lone parameter returns the URL as given.
								if ("p__g=n__w".equalsIgnoreCase(subString)) {
									break rTag;
								}
									
								if ("p__g=i__n".equalsIgnoreCase(subString)) {
									break rTag;
								}

								return result;
							}
						}

						if (!TextUtils.isEmpty(querys)) {
							subString = querys;
						} else {
							subString = "";
						}

					} else {
						// 쿼리 문자열이 비어 있으면 "?" 앞부분만 반환한다.
						return newUrl;
					}

					newUrl += subString;
					result = newUrl;
				}
			} catch (Exception e) {
				// result is assigned only after a successful rebuild, so any exception returns the
				// original url.
				Logger.printStackTrace(e);
			}
		}

		return result;
	}

	
	
	/**
	 * 상태바 색상을 지정한다.
	 * 
	 * @param activity
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void applyStatusBarColor(Activity activity)
	{
		if(activity == null)
			return;
		
		Window w = activity.getWindow();
		// Before Lollipop nothing happens, because setStatusBarColor exists only from that level
		// on.
		if(DeviceUtils.isLollipopOrLater())
		{
			Resources res = activity.getResources();
			int color;
			// When the "SECRET" lab feature is on, the status bar takes the dark top-bar color;
			// otherwise it uses the main background color.
			if (FeatureLabManager.getInstance().isTurnedOn("SECRET")) {
				color = R.color.topbar_background_button_dk;
			} else {
				color = R.color.main_background;
			}
			w.setStatusBarColor(res.getColor(color));
		}
	}
	
	/**
	 * 브라우저로 URL을 연다. 알려진 브라우저가 없으면 브라우저 선택창을 띄운다.
	 *
	 * @param activity
	 * @param url
	 * @throws Exception
	 */
	public static void openUrlInBrowser(String url, Activity activity) throws Exception {
		if (activity == null)
			return;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		// Three fixed browser packages are tried in turn, each failure caught as
		// ActivityNotFoundException. Only then does showBrowserChooser offer this app's own
		// filtered list.
		try {
			intent.setPackage("com.android.browser");
			activity.startActivity(intent);
		} catch (ActivityNotFoundException noDefault) {
			try {
				intent.setPackage("com.google.android.browser");
				activity.startActivity(intent);
			} catch (ActivityNotFoundException noGoogle) {
				try {
					intent.setPackage("com.sec.android.app.sbrowser");
					activity.startActivity(intent);
				} catch (ActivityNotFoundException noSBrouwser) {
					showBrowserChooser(activity, url);
				}
			}
		}

	}

	/**
	 * 브라우저 선택창 띄우기.
	 *
	 * @param activity
	 * @param url
	 * @return
	 */
	public static boolean showBrowserChooser(Activity activity, String url) {

		boolean result = false;

		if (activity == null)
			return result;

		List<Intent> targetIntents = new ArrayList<Intent>();

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));

		// Matching activities are sorted by display name, so the chooser lists them in label
		// order.
		List<ResolveInfo> launchables = activity.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		ResolveInfo.DisplayNameComparator displayNameComparator = new ResolveInfo.DisplayNameComparator(activity
				.getPackageManager());
		Collections.sort(launchables, displayNameComparator);

		Iterator<ResolveInfo> iterator = launchables.iterator();

		while (iterator.hasNext()) {
			ResolveInfo resolveInfo = iterator.next();
			LabeledIntent labelIntent = new LabeledIntent(intent, resolveInfo.activityInfo.packageName,
					resolveInfo.labelRes, resolveInfo.icon);
			labelIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
					resolveInfo.activityInfo.name));
			labelIntent.setPackage(resolveInfo.activityInfo.packageName);
			// indexOf returns 0 when the package starts with this app's package name. Those
			// packages are left out, so for an app "a.b" both "a.b" and "a.b.c" are excluded.
			int firstIndex = TextUtils.indexOf(resolveInfo.activityInfo.packageName, activity.getPackageName());
			if (firstIndex != 0) {
				targetIntents.add(labelIntent);
			}
		}
		if (targetIntents.isEmpty()) {
			return result;
		}
		// createChooser takes one main intent, so the last sorted entry is removed and the rest go
		// in as initial intents. An empty list returns false earlier without showing anything.
		Intent chooserIntent = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1), "다른 브라우저로 열기");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Intent[] {}));
		activity.startActivity(chooserIntent);
		result = true;

		return result;
	}

	/**
	 * 브라우저 선택창 띄우기 2.
	 * 
	 * @param activity
	 * @param url
	 * @return
	 */
	public static boolean startBrowserChooser(Activity activity, String url, int requestCode) {
		if (activity == null)
			return false;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));

		// Targets the platform resolver directly, so the user gets a pick list even when a default
		// browser is set.
		intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));

		// From Lollipop on, the resolver component is checked with queryIntentActivities, then an
		// alternate name. If neither resolves, the component is cleared and the plain view intent
		// starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ResolveInfo> launchables = activity.getPackageManager().queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);

			if (launchables == null || launchables.size() <= 0) {
				intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivityEx"));
				launchables = activity.getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

				if (launchables == null || launchables.size() <= 0) {
					intent.setComponent(null);
				}
			}
		}

		// A negative requestCode starts without a result, as openUrlInBrowserWithFallback does
		// with -1.
		if (requestCode > -1) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}

		return true;
	}

	/**
	 * 자사 브라우저 기본 앱 설정을 초기화 처리한다.<br/>
	 * 
	 * @param clearAll
	 *            검색앱의 기본 앱 설정 모두 초기화 하기
	 */
	public static boolean resetDefaultBrowser(Context context, boolean clearAll) {
		boolean result = true;

		try {
			PackageManager pm = null;
			if (clearAll) {
				pm = context.getPackageManager();
				// clearAll clears the preferred-activity settings of a fixed package name;
				// otherwise only the current default browser's package is cleared, and false is
				// returned when none is found.
				pm.clearPackagePreferredActivities("com.nhn.android.search");
			} else {
				ComponentName defaultBrowser = BrowserUtils.getDefaultBrowser(context);

				if (defaultBrowser == null || TextUtils.isEmpty(defaultBrowser.getPackageName())) {
					result = false;
				} else {
					pm = context.getPackageManager();
					pm.clearPackagePreferredActivities(defaultBrowser.getPackageName());
				}
			}
		} catch (Exception e) {
			// Exceptions are printed but leave result unchanged, so a failed clear can still
			// return true.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 브라우저로 URL을 연다. 알려진 브라우저가 없으면 시스템 선택창을 띄운다.
	 */
	public static void openUrlInBrowserWithFallback(String url, Activity activity) throws Exception {
		// Uses the same three-package sequence as openUrlInBrowser. The last fallback is the
		// system resolver through startBrowserChooser, rather than the app's own filtered chooser.
		if (activity == null)
			return;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		try {
			intent.setPackage("com.android.browser");
			activity.startActivity(intent);
		} catch (ActivityNotFoundException noDefault) {
			try {
				intent.setPackage("com.google.android.browser");
				activity.startActivity(intent);
			} catch (ActivityNotFoundException noGoogle) {
				try {
					intent.setPackage("com.sec.android.app.sbrowser");
					activity.startActivity(intent);
				} catch (ActivityNotFoundException noSBrouwser) {
					startBrowserChooser(activity, url, -1);
				}
			}
		}

	}

	/**
	 * 검색앱이 현재 기본 브라우저인지 체크한다.<br/>
	 * 일부 단말은 resolveActivity 결과로 판단한다.
	 * 
	 */
	public static boolean isSearchAppDefaultBrowser(Context context) {
		final String TAG = "checkNaverIsDefaultBrowser()";

		boolean isDefaultBrowser = false;

		try {
			// Mirrors the two strategies of getDefaultBrowser. On flagged devices, the package
			// resolved for a sample http intent is compared with this app's package.
			if (SystemInfo.hasProblemDefaultBrowserWithOldCode()) {
				// Resolve 처리.
				Intent openbrowsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
				ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(openbrowsIntent,
						PackageManager.MATCH_DEFAULT_ONLY);

				if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
					isDefaultBrowser = true;
				} else {
					isDefaultBrowser = false;
				}
			} else {
				// List 처리.
				List<ComponentName> prefActList = new ArrayList<ComponentName>();
				List<IntentFilter> intentList = new ArrayList<IntentFilter>();

				PackageManager packageManager = context.getPackageManager();

				packageManager.getPreferredActivities(intentList, prefActList, null);

				for (int i = 0, nSize = intentList.size(); i < nSize; i++) {
					IntentFilter filter = intentList.get(i);

					Logger.d("BrowserUtils",
							String.format("%s i = %d, category = %s, packageName = %s", TAG, i, filter.getCategory(0),
									prefActList.get(i).getPackageName()));

					// Unlike getDefaultBrowser, the scan continues past other http filters and
					// stops only at one owned by the fixed search-app package name.
					if (filter.hasAction(Intent.ACTION_VIEW) && filter.hasCategory(Intent.CATEGORY_DEFAULT)
							&& filter.hasDataScheme("http")) {
						ComponentName preferredActivity = null;

						preferredActivity = prefActList.get(i);
						Logger.d("BrowserUtils",
								String.format("%s Select i = %d, packageName = %s, className = %s", TAG, i,
										preferredActivity.getPackageName(), preferredActivity.getClassName()));

						String packageName = "com.nhn.android.search";
						if (packageName.equals(preferredActivity.getPackageName())) {
							isDefaultBrowser = true;
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			// A failure before any match leaves the result false.
			e.printStackTrace();
		}

		return isDefaultBrowser;
	}


	/**
	 * Loads url in the view on the main thread, whichever thread calls.
	 */
	public static void loadUrlMainThread(final WebView webView, final String url) {
		// Nothing happens when the wrapper or its getThis() object is null.
		if (webView == null || webView.getThis() == null) {
			return;
		}
		// Posting defers the load to a later run, so loadUrl happens after this method returns,
		// even when called on the main thread.
		webView.getThis().post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
}
