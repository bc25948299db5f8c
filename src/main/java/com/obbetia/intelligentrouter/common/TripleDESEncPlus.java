package com.obbetia.intelligentrouter.common;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede/ECB/PKCS5Padding of UTF-8 text, with Base64 text on the wire. The key is the first 24
 * bytes of the key text in UTF-8, padded with zeros. Plain JVM classes only, so that the
 * stand-in server can use it too.
 */
public class TripleDESEncPlus {

	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 24);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
		return cipher;
	}

	/**
	 * Returns Base64 without line breaks.
	 */
	public static String encrypt(String key, String plain) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Whitespace in the Base64 text is ignored. Throws when the text is not cipher text.
	 */
	public static String decrypt(String key, String cipher) throws Exception {
		byte[] data = Base64.getDecoder().decode(cipher.replaceAll("\\s", ""));
		return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
	}
}
