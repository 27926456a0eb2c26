/*
 * Mutable holder for login credentials and related values. All six fields start null and are
 * package-private, so same-package code can read them directly; token has a setter but no getter
 * here.
 */
package com.nhn.android.login.proguard;

/**
 * 로그인 정보 데이터
 */
public class LoginInfo {
	String id = null;
	String password = null;
	String token = null;
	String salt = null;
	String key = null;
	String seed = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return salt;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKey() {
		return key;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getSeed() {
		return seed;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}

}
