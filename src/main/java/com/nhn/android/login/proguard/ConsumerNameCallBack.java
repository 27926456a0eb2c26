package com.nhn.android.login.proguard;

/**
 * Receives the display name of the client app (consumer) that asked for a sign-in.
 */
public class ConsumerNameCallBack {
	protected void onReceiveConsumerName(String appName) {
	}
}
