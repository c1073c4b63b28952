/*
 * Wraps URLEncoder and URLDecoder with UTF-8 and turns the checked encoding exception into a
 * RuntimeException. Encoding is form-style, so spaces become plus signs.
 */
package com.beldarel.bbreader.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLToolkits {
	public static String tryEncode(String text) {
		try {
			return URLEncoder.encode(text, "utf-8");
		}
		catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String tryDecode(String text) {
		try {
			return URLDecoder.decode(text, "utf-8");
		}
		catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

}
