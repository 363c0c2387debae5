// Small replacement for a web view compat helper library (not served): calls the platform.
package com.v7lin.android.env.webkit;

import android.webkit.WebView;

public class CompatWebViewHelper {

	public static void onPause(WebView webView) {
		if (webView != null) {
			webView.onPause();
		}
	}

	public static void onResume(WebView webView) {
		if (webView != null) {
			webView.onResume();
		}
	}
}
