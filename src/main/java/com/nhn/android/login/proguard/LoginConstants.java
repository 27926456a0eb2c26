package com.nhn.android.login.proguard;

public class LoginConstants {
	/** Library name put in front of the user agent. */
	public static final String LIB_NAME = "NLoginLib";
}
