/*
 * Splits an action link into a type, an optional URL in parentheses and decoded query pairs, and
 * keeps the full text for toString. parse builds the object; getType, getUrl and get read the
 * parts, and the setters let callers change them afterwards.
 */
package com.cloud.reader.zone.ndaction;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The parts of an action link {@code TYPE(URL)?key=value&key=value}, values URL-encoded.
 */
public class ActionParams {
	private final String text;
	private String type;
	private String url;
	private int sourceId;
	private final Map<String, String> pairs = new HashMap<String, String>();

	public ActionParams(String text) {
		this.text = text;
	}

	/** The part of text after prefix, or null when the prefix or the type is missing. */
	public static ActionParams parse(String text, String prefix) {
		int start = text == null ? -1 : text.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		String rest = text.substring(start + prefix.length());
		int open = rest.indexOf('(');
		// Taking the last ')' lets the URL hold parentheses of its own.
		int close = rest.lastIndexOf(')');
		int query;
		ActionParams params = new ActionParams(text);
		if (open >= 0 && close > open) {
			params.type = rest.substring(0, open);
			params.url = rest.substring(open + 1, close);
			query = close + 1;
		} else {
			// Without parentheses the type runs to the first '?' or to the end. Example:
			// "login?x=1" gives type "login".
			query = rest.indexOf('?') < 0 ? rest.length() : rest.indexOf('?');
			params.type = rest.substring(0, query);
		}
		// An empty or blank type, as in "(u)", makes the link unparsable.
		if (TextUtils.isEmpty(params.type.trim())) {
			return null;
		}
		if (query < rest.length() && rest.charAt(query) == '?') {
			for (String pair : rest.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or with an empty key are skipped, and a repeated key keeps its
				// last value. Example: "go(u)?a=1&b=%20c" gives type "go", url "u", a "1" and b "
				// c".
				if (eq > 0) {
					params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
				}
			}
		}
		return params;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// A malformed escape such as "%zz" keeps the raw value.
			return value;
		}
	}

	public String getType() {
		return type;
	}

	public void setAction(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAltUrl() {
		return get("alt_url");
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void put(String key, String value) {
		pairs.put(key, value);
	}

	public String get(String key) {
		return pairs.get(key);
	}

	@Override
	public String toString() {
		return text;
	}
}
