/*
 * Sends click-tracking requests through one shared LogRequestSender. initialize should run first
 * to fill the static user agent and device id. Until then both are empty strings, so the user
 * agent goes out empty and di is left out. Every sendClick variant funnels into sendClickDetailed,
 * which builds a query URL between SOU and EOU markers and sends it with the current login cookie.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.system.DeviceID;
import com.nhn.webkit.WebEngine;

public class ClickLogger {
	public static String baseUrl = "http://l.m.search.example";

	public static String userAgent = "";
	public static String deviceId = "";
	private static LogRequestSender requestSender;

	/**
	 * Reads the version name of the fixed search package and leaves it empty if the lookup throws
	 * anything. The user agent format depends on the WebEngine check, and only the first form adds
	 * the stored user-info preference value.
	 */
	public static void initialize(Context context) {
		String version = "";
		String SearchClientPackage = "com.nhn.android.search";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(SearchClientPackage, 0);
			version = packageInfo.versionName;
		} catch (Throwable t) {

		}
		deviceId = DeviceID.getUniqueDeviceId(context);

		if (WebEngine.isNaverWebView()) {
			userAgent = String.format("nApps(Android %s; %s) EXAMPLE(higgs; search; %d; %s; %s)", Build.VERSION.RELEASE, Build.MODEL, 550, version,
					AppPreferences.getString(R.string.setting_summ_user_info));
		} else {
			// inapp
			userAgent = String.format("nApps(Android %s; %s) EXAMPLE(inapp; search; %d; %s)", Build.VERSION.RELEASE, Build.MODEL, 550, version);
		}
	}

	public static void sendClick(String tag) {
		sendClickDetailed(tag, null, -1, null, baseUrl);
	}

	public static void sendClickWithRank(String tag, String url, int rank, String cluster) {
		sendClickDetailed(tag, url, rank, cluster, baseUrl);
	}

	/**
	 * A rank of -1 means no rank, a null cluster is left out, and an empty url becomes
	 * about:blank. For example, sendClick("x") yields act=click&a=x&n=…&m=0&u=about:blank, plus di
	 * when known. An empty tag sends nothing.
	 */
	public static void sendClickDetailed(String tag, String url, int rank, String cluster, String baseUrl) {

		if (TextUtils.isEmpty(tag)) {
			return;
		}

		/**
		 * 공통 값
		 * a tag name 이름
		 * n app name 앱이름(혹은 키값)
		 * m 메뉴 m(숫자)
		 * u url 혹은 영역텍스트
		 * di device id
		 */

		if (requestSender == null) {
			// Created lazily on the first click and reused by every later call.
			requestSender = new LogRequestSender(1, new ResponseListener(), "MainNClickHandler" );
		}

		// The user agent and cookie are set on every call, so later changes take effect. An empty
		// cookie leaves whatever the sender already holds.
		requestSender.setUserAgent(userAgent);
		String cookie = LoginManager.getInstance().getCookie();
		if (!TextUtils.isEmpty(cookie)) {
			requestSender.setCookie(cookie);
		}

		Uri.Builder builder = Uri.parse(baseUrl + "/c?SOU").buildUpon();
		builder.appendQueryParameter("act", "click");
		builder.appendQueryParameter("a", tag);
		builder.appendQueryParameter("n", "androidapp.example6");
		builder.appendQueryParameter("m", "0");

		if (TextUtils.isEmpty(url)) {
			url = "about:blank";
		}

		builder.appendQueryParameter("u", url);

		if (!TextUtils.isEmpty(deviceId)) {
			builder.appendQueryParameter("di", deviceId);
		}

		if (rank != -1) {
			builder.appendQueryParameter("r", String.valueOf(rank));
		}

		if (cluster != null) {
			builder.appendQueryParameter("c", cluster);
		}

		// EOU is appended after the builder encodes its parameters, so it stays the last token of
		// the query.
		String urlString = builder.toString() + "&EOU";
		requestSender.send(urlString);
	}
}
