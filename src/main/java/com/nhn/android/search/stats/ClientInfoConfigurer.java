/*
 * Pushes client identity into ServerConfig on each call. It sets a server override keyed by
 * package name, an API host string built from package, app version, OS release and device model,
 * and a fixed client name.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.android.data.ServerConfig;

public class ClientInfoConfigurer {

	public static void configureClient(Context context) {
		/**
		 * 클라이언트 정보 넣기
		 */
		ServerConfig.setServerOverride(context.getPackageName());
		String clientVersion;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			clientVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to "x.x" when the package lookup fails.
			clientVersion = "x.x";
		}
		String targetOsVersion = android.os.Build.VERSION.RELEASE;
		String deviceModel = android.os.Build.MODEL;
		// The result looks like "pkg/1.2.3 (android 10; Model)".
		String targetInfo = String.format("%s/%s (android %s; %s)", context.getPackageName(), clientVersion, targetOsVersion, deviceModel);
		ServerConfig.setApiHost(targetInfo);
		ServerConfig.setClientName(String.format("client://%s", "ExampleClient"));
	}

}
