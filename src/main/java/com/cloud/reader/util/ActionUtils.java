/*
 * Static helpers for screens: click debouncing, the session id and version name, per-URL cookie
 * rules for web views, keyboard hiding, dp conversion and opening URLs in the in-app browser. The
 * cookie helpers work as a set: getCookieMode reads the mode from a URL, applyCookieMode sets
 * CookieManager for a web view, and onExitWebView stops loading and writes cookies to storage.
 */
package com.cloud.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cloud.reader.ApplicationInit;
import com.cloud.reader.zone.ShowInfoBrowserActivity;
import com.cloud.reader.zone.account.LoginHelper;

import java.util.HashMap;
import java.util.Map;

public class ActionUtils {
	/**
	 * Holds the time of the last allowed click for each key, guarded by the class lock that
	 * isClickAllowed takes.
	 */
	private static final Map<Integer, Long> lastClicks = new HashMap<Integer, Long>();

	/** True unless the same key was clicked within ms, so a quick second click is dropped. */
	public static synchronized boolean isClickAllowed(int key, long ms) {
		long now = System.currentTimeMillis();
		Long last = lastClicks.get(key);
		// A dropped click leaves the stored time alone, so the window counts from the last allowed
		// click. Example: with ms 500, clicks at 0, 300 and 600 are allowed, dropped and allowed.
		if (last != null && now - last < ms) {
			return false;
		}
		lastClicks.put(key, now);
		return true;
	}

	public static String getSessionId() {
		return LoginHelper.getSessionId();
	}

	public static String getVersionName() {
		try {
			return ApplicationInit.instance.getPackageManager().getPackageInfo(ApplicationInit.instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The URL's cookiemode param: 0 no cookies, 1 (the default) the page's own, 2 third-party ones too. */
	public static int getCookieMode(String url) {
		String mode = url == null ? null : Uri.parse(url).getQueryParameter("cookiemode");
		// A null URL or a missing or non-numeric param gives 1; "2" gives 2, and any other number
		// is returned as it is.
		return NumberChecker.isInt(mode) ? Integer.parseInt(mode) : 1;
	}

	public static void applyCookieMode(WebView webView, int mode) {
		CookieManager cookies = CookieManager.getInstance();
		// Only 0 turns cookies off and only 2 allows third-party ones. Example: mode 5 accepts the
		// page's cookies but not third-party ones.
		cookies.setAcceptCookie(mode != 0);
		cookies.setAcceptThirdPartyCookies(webView, mode == 2);
	}

	public static void onExitWebView(WebView webView) {
		if (webView != null) {
			webView.stopLoading();
			CookieManager.getInstance().flush();
		}
	}

	public static void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int dpToPx(float dp) {
		// Example: 10 dp at density 2.625 is 26.25, which rounds to 26 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				ApplicationInit.instance.getResources().getDisplayMetrics()));
	}

	/** Opens the URL in the in-app browser. */
	public static void openUrl(Activity activity, String url) {
		if (activity != null && !TextUtils.isEmpty(url)) {
			activity.startActivity(new Intent(activity, ShowInfoBrowserActivity.class).putExtra("code_visit_url", url));
		}
	}
}
