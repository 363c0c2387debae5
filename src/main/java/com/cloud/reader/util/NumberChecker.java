/*
 * Tells whether Integer.parseInt accepts the text; null, "", "1.5" and "2147483648" all give
 * false.
 */
package com.cloud.reader.util;

public class NumberChecker {

	public static boolean isInt(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
