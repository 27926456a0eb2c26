/*
 * Reacts to package-install broadcasts for the Naver web engine package and, depending on version
 * comparisons, starts NaverWebViewUpdateIntentService with no result receiver, so no caller hears
 * the outcome.
 */
package com.nhn.android.search.naverwebengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nhn.android.system.AppActiveChecker;
import com.nhn.webkit.WebEngine;

public class NaverWebViewReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri uri = intent.getData();
		// For package broadcasts the data URI has the form package:<name>, so the scheme-specific
		// part is the installed package name.
		String packageName = uri.getSchemeSpecificPart();

		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			if (WebEngine.NAVER_WEBENGINE_PKGNAME.equals(packageName)) {
				if (WebEngineVersions.compareWithPackageVersion(context) == 0) {
					int compare = WebEngineVersions.compareBundledVersion(context);
					if (compare > 0) {
						Intent serviceIntent = new Intent(context, NaverWebViewUpdateIntentService.class);
						context.startService(serviceIntent);

					} else if (compare == 0) {
						// 웹엔진 업데이트 모듈 마이너 업데이트
						int minorUpdateResult = WebEngineVersions.compareMinorPackageVersion(context);
						// A pending minor update starts only when the engine is not the active
						// WebView; when it is, nothing happens, whether the app is in the
						// background or not.
						if (minorUpdateResult > 0) {
							if (WebEngine.isNaverWebView()) {
								if (!AppActiveChecker.isBackground(context)) {
									// nothing is done while the engine is in use
								}
							} else {
								Intent serviceIntent = new Intent(context, NaverWebViewUpdateIntentService.class);
								context.startService(serviceIntent);
							}
						}
					}
				}
			}
		}
	}
}
