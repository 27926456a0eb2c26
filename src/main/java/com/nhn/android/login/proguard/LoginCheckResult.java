package com.nhn.android.login.proguard;

public class LoginCheckResult {
	private boolean first;
	private boolean second;
	private String message;

	/**
	 * This form always sets second to false.
	 */
	public LoginCheckResult(boolean first, String message) {
		this.first = first;
		this.second = false;
		this.message = message;
	}

	public LoginCheckResult(boolean first, boolean second, String message) {
		this.first = first;
		this.second = second;
		this.message = message;
	}

	public boolean isFirst() {
		return first;
	}

	public boolean isSecond() {
		return second;
	}

	public String getMessage() {
		return message;
	}

}
