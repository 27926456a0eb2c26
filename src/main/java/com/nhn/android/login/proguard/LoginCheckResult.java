/*
 * Holds the result of a login check: whether the OTP file is invalid, whether a network error
 * occurred, and a message. Fields are set only in a constructor and read through getters.
 */
package com.nhn.android.login.proguard;

public class LoginCheckResult {
	private boolean otpFileInvalid;
	private boolean networkError;
	private String message;

	/**
	 * This form always sets networkError to false.
	 */
	public LoginCheckResult(boolean otpFileInvalid, String message) {
		this.otpFileInvalid = otpFileInvalid;
		this.networkError = false;
		this.message = message;
	}

	public LoginCheckResult(boolean otpFileInvalid, boolean networkError, String message) {
		this.otpFileInvalid = otpFileInvalid;
		this.networkError = networkError;
		this.message = message;
	}

	public boolean isOtpFileInvalid() {
		return otpFileInvalid;
	}

	public boolean isNetworkError() {
		return networkError;
	}

	public String getMessage() {
		return message;
	}

}
