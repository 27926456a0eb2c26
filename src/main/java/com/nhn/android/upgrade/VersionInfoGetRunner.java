/*
 * Fetches the version XML with one HTTP request when run, using the manager's timeout for both
 * connecting and reading, and turns the reply into a VersionInfo. On success the manager's stored
 * info is updated before the handler is messaged. Any failure, whether in the network or the
 * parse, leaves the manager untouched and sends null instead.
 */
package com.nhn.android.upgrade;

import android.os.Message;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the server's version XML, stores it in the manager and posts it to the handler (null
 * when the request or the parse fails). The XML holds versionCode, versionName and forcedURL
 * elements; an upgrade is available when the server's versionCode is above the installed one.
 */
public class VersionInfoGetRunner implements Runnable {

	final UpgradeManager mManager;
	final int mCurrentVersionCode;
	final UpgradeManager.UpgradeHandler mHandler;
	final String mUrl;

	public VersionInfoGetRunner(UpgradeManager manager, int currentVersionCode, UpgradeManager.UpgradeHandler handler, String url) {
		mManager = manager;
		mCurrentVersionCode = currentVersionCode;
		mHandler = handler;
		mUrl = url;
	}

	@Override
	public void run() {
		VersionInfo info = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(mManager.mTimeoutMilliSecs);
			conn.setReadTimeout(mManager.mTimeoutMilliSecs);
			InputStream in = conn.getInputStream();
			try {
				info = parse(in);
			} finally {
				in.close();
			}
			mManager.updateInfo(info.mUpgradeAvailable, info.mVersionCode, info.mVersionName, info.mForceddURL);
		} catch (Exception e) {
			info = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent on success and failure alike, with what 0 and the info or null as obj.
		mHandler.sendMessage(Message.obtain(mHandler, 0, info));
	}

	VersionInfo parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take the charset from the XML declaration.
		parser.setInput(in, null);
		int versionCode = 0;
		String versionName = "";
		String forcedUrl = "";
		boolean found = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("versionCode".equals(name)) {
				// A non-numeric value throws NumberFormatException, which run turns into a null
				// result. A repeated element keeps its last value.
				versionCode = Integer.parseInt(parser.nextText().trim());
				found = true;
			} else if ("versionName".equals(name)) {
				versionName = parser.nextText().trim();
			} else if ("forcedURL".equals(name)) {
				forcedUrl = parser.nextText().trim();
			}
		}
		if (!found) {
			throw new IllegalArgumentException("no versionCode in " + mUrl);
		}
		// Example: a server value of 120 against an installed 119 marks an upgrade, while 119
		// against 119 does not.
		return new VersionInfo(mManager, versionCode > mCurrentVersionCode, versionCode, versionName, forcedUrl);
	}
}
