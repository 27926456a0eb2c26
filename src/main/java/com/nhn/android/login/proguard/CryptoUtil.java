package com.nhn.android.login.proguard;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values kept in the login preferences with AES, under a key derived from this app and
 * device, so a copied preference file does not read elsewhere. Output is Base64 of IV + cipher
 * text.
 */
public class CryptoUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static byte[] deriveKey(Context context) throws Exception {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			androidId = null;
		}
		String seed = context.getPackageName() + "|" + (androidId == null ? "" : androidId);
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, 16);
		return key;
	}

	/**
	 * Returns "" for null input and "error" when encryption fails.
	 */
	public static String encrypt(String value, Context context) {
		if (value == null) {
			return "";
		}
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deriveKey(context), "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return "error";
		}
	}

	/**
	 * Returns "error" when the value was not written by encrypt on this device.
	 */
	public static String decrypt(String value, Context context) {
		try {
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			if (in.length <= 16) {
				return "error";
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(context), "AES"), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return "error";
		}
	}

	/**
	 * Older versions kept the value only Base64-encoded. Returns "" when it does not decode.
	 */
	public static String decryptLegacy(String value) {
		try {
			return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
