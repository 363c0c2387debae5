// Stand-in for an obfuscated name of an MD5 helper: hands on to commons-codec.
package org.apache.a.a.b;

import org.apache.commons.codec.digest.DigestUtils;

public class a {

	/** The MD5 hex digest of the text's UTF-8 bytes. */
	public static String c(String text) {
		return DigestUtils.md5Hex(text);
	}
}
