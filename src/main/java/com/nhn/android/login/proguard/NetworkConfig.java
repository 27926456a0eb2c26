package com.nhn.android.login.proguard;

/**
 * Timeouts of the sign-in connections, in milliseconds.
 */
public class NetworkConfig {
	public static int connectTimeout = 10000;
	public static int readTimeout = 10000;
}
