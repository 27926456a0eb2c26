/*
 * Pairs each SSO login kind with the string that getValue returns; for example, tokenRelogin gives
 * "sso_update_s".
 */
package com.nhn.android.login.proguard;

public enum LoginSsoType {
	NONE("NONE"), sso("sso_login"), sso_nocookie("sso_nocookie"), tokenRelogin("sso_update_s"), tokenIssuedLogin(
			"sso_update_t"), tokenAutoLogin("sso_update_a"), limitedAccount("sso_acc_limit");

	private String value;

	private LoginSsoType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
