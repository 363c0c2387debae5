/*
 * Appends query parameters to URLs; appendCommonParams chains three appendOnce calls, each
 * checking the current query before it adds its key.
 */
package com.cloud.reader.common;

import android.net.Uri;
import android.text.TextUtils;

import com.cloud.reader.ApplicationInit;
import com.cloud.reader.util.ActionUtils;

public class UrlBuilder {

	/** The URL with the common params appended. */
	public static String build(String url) {
		return appendCommonParams(url);
	}

	public static String appendParam(String url, String key, String value) {
		if (url == null) {
			return null;
		}
		// Picks ? or & by whether the URL has a query yet: "/p" plus k=a gives "/p?k=a", and then
		// v=1 gives "/p?k=a&v=1". The value is percent-encoded and null becomes empty; the key is
		// not encoded.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + key + "=" + (value == null ? "" : Uri.encode(value));
	}

	/** Channel, version and session id, each unless the URL already has it. */
	public static String appendCommonParams(String url) {
		url = appendOnce(url, "chl", ApplicationInit.channel);
		url = appendOnce(url, "ver", ActionUtils.getVersionName());
		return appendOnce(url, "sessionid", ActionUtils.getSessionId());
	}

	private static String appendOnce(String url, String key, String value) {
		// An empty URL comes back unchanged, and a parameter already present, even with an empty
		// value, is kept as it is.
		if (TextUtils.isEmpty(url) || Uri.parse(url).getQueryParameter(key) != null) {
			return url;
		}
		return appendParam(url, key, value);
	}
}
