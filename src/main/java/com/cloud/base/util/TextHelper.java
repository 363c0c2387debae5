/*
 * True for a null string or one with no characters.
 */
package com.cloud.base.util;

public class TextHelper {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
