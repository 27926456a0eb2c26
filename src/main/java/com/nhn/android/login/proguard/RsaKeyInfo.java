package com.nhn.android.login.proguard;

import android.content.Context;

/**
 * The RSA public key that the sign-in server issued for encrypting the password: its name, the
 * exponent (e) and the modulus (n), as hex text.
 */
public class RsaKeyInfo {
	public final String keyName;
	public final String eValue;
	public final String nValue;

	public RsaKeyInfo(Context context, String keyName, String eValue, String nValue) {
		this.keyName = keyName;
		this.eValue = eValue;
		this.nValue = nValue;
	}
}
