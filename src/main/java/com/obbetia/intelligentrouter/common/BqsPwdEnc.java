package com.obbetia.intelligentrouter.common;

public class BqsPwdEnc {

	/**
	 * One-way encoding of an account password: the MD5 hex digest, the same for the same text.
	 */
	public static String enc(String password) {
		return MD5.md5(password);
	}
}
