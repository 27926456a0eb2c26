package com.nhn.android.login.proguard;

import java.security.MessageDigest;

/**
 * One-way encoding of an account id (SHA-256, lower-case hex), so ids can be compared without
 * keeping them in clear.
 */
public class IdEncoder {
	/**
	 * Returns "" for a null id.
	 */
	public static String encode(String id) {
		if (id == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
