/*
 * Holds one parsed version reply: whether it is newer than the installed build, plus its code,
 * name and forced URL.
 */
package com.nhn.android.upgrade;

/**
 * 서버 버전 정보
 */
public class VersionInfo {

	final UpgradeManager mManager;
	public boolean mUpgradeAvailable;
	public int mVersionCode;
	public String mVersionName;
	/**
	 * Empty when the reply had no forcedURL element.
	 */
	public String mForceddURL;

	public VersionInfo(UpgradeManager manager, boolean upgradeAvailable, int versionCode, String versionName, String forceddUrl) {
		mManager = manager;
		mUpgradeAvailable = upgradeAvailable;
		mVersionCode = versionCode;
		mVersionName = versionName;
		mForceddURL = forceddUrl;
	}
}
