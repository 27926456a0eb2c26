package com.nhn.android.login.proguard;

public class SnsLoginDefine {
	/** Request codes of the SNS sign-in screens. */
	public static final class SnsRequestCodes {
		public static int loginRequestCode = 100;
	}
}
