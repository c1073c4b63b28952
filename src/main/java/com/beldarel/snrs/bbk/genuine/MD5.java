/*
 * Hashes text by delegating to com.dradator.common.MD5.getMD5Str.
 */
package com.beldarel.snrs.bbk.genuine;

public class MD5 {
	/**
	 * Hex MD5 of the text, 32 characters.
	 */
	public static String getMD5(String text) {
		return com.dradator.common.MD5.getMD5Str(text);
	}
}
