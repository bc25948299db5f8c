package com.obbetia.intelligentrouter.common;

public class MD5Utils {

	/**
	 * The MD5 hex digest of text, repeated to 60 characters.
	 */
	public static String Md5WithSixtyByte(String text) {
		String hex = MD5.md5(text);
		return (hex + hex).substring(0, 60);
	}
}
