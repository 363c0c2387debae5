/*
 * Joins fields as name=value pairs separated by '&' and returns the UTF-8 bytes.
 */
package com.cloud.reader.net;

import java.io.UnsupportedEncodingException;

/** A form body; callers URL-encode the values they pass. */
public class PostData {

	public static class Field {
		final String name;
		final String value;

		public Field(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	public static byte[] encode(Field... fields) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Field field : fields) {
			// A null value becomes an empty one, and neither name nor value is encoded here.
			// Example: fields a=1 and b=null give "a=1&b="; no fields give an empty array.
			sb.append(sb.length() > 0 ? "&" : "").append(field.name).append('=').append(field.value == null ? "" : field.value);
		}
		return sb.toString().getBytes("UTF-8");
	}
}
