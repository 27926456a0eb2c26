/*
 * Turns strings into AES ciphertext written as lowercase hex and back, with one static key that
 * encrypt and decrypt build on first use and then share. encrypt takes the UTF-8 bytes, encrypts
 * them and hex-encodes the result with toHex; decrypt reverses each step through fromHex.
 */
package com.nhn.android.search.preference;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCipher {

	/**
	 * Null until the first encrypt or decrypt call assembles it; both build the same value, so
	 * whichever runs first fills it for the other.
	 */
	private static String key = null;

    public static String toHex(byte[] ba)	{
        if (ba == null || ba.length == 0)	{
            return null;
        }
        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++)	{
            // Masking with 0xff keeps negative bytes positive; prefixing 0 and keeping the last
            // two characters pads the result, so 10 gives "0a" and 255 gives "0ff", cut to "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex)	{
        if (hex == null || hex.length() == 0)	{
            return null;
        }
        // Each pair of characters makes one byte, so an odd trailing character is ignored.
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++)	{
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

	public static String encrypt(String plainText) throws Exception {
		if (key == null) {
			key = Integer.toString(6);
			key += 'b';
			key += Integer.toString(7);
			key += 'd';
			key += 'e';
			key += 'v';
			key += 'z';
			key += 'h';
			key += 'b';
			key += '_';
			key += 'k';
			key += 'u';
			key += Integer.toString(4);
			key += 'n';
			key += 'r';
			key += Integer.toString(1);
		}
		
		if(plainText==null)	{
			return null;
		}
			
        Key secretKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
      
        return toHex(encryptedBytes);
	}

	public static String decrypt(String encryptedHex) throws Exception {
		if (key == null) {
			key = Integer.toString(6);
			key += 'b';
			key += Integer.toString(7);
			key += 'd';
			key += 'e';
			key += 'v';
			key += 'z';
			key += 'h';
			key += 'b';
			key += '_';
			key += 'k';
			key += 'u';
			key += Integer.toString(4);
			key += 'n';
			key += 'r';
			key += Integer.toString(1);
		}

        Key secretKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decryptedBytes = cipher.doFinal(fromHex(encryptedHex));
        return new String(decryptedBytes,  "UTF-8");
	}
}
