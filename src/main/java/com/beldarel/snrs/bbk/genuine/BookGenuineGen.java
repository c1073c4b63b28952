/*
 * Derives a 16-character code from a salt and an account string, for comparison against stored
 * chapter hashes.
 */
package com.beldarel.snrs.bbk.genuine;

public class BookGenuineGen {
		/**
		 * Hashes param and account together with MD5, pads the hash with a fixed suffix
		 * and returns its first 16 characters.
		 */
		public static String computeResult(String param, String account) {
			String paramMD5 = MD5.getMD5(param+account);
			String paramAllLen = paramMD5 + "abcdefgh12345678";
			// The suffix shows up only when the hash text is shorter than 16 characters.
			return paramAllLen.substring(0, 16);
		}
}
