/*
 * Encodes single query values so they can be joined into a URL.
 */
package co.cytero.core.api.model.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtils {

	/**
	 * Form-encodes a query value in UTF-8, e.g. "Pixel 3" gives "Pixel+3"; null gives "".
	 */
	public static String encodeURLParameterValue(String value) {
		if (value == null) return "";
		try {
			// For example, "a&b=c" gives "a%26b%3Dc". UTF-8 is a charset that every Java platform
			// supports, so the catch below only satisfies the checked exception and returns the
			// value unencoded.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
