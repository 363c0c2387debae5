/*
 * Copies the current session id into the web view cookie store as sessionid for a URL and flushes
 * it at once.
 */
package com.cloud.reader.zone.account.session;

import android.webkit.CookieManager;

import com.cloud.reader.util.ActionUtils;

public class SessionStore {

	/** Sets the session cookie for that URL's host. */
	public static void syncSession(String url) {
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie(url, "sessionid=" + ActionUtils.getSessionId());
		cookies.flush();
	}
}
