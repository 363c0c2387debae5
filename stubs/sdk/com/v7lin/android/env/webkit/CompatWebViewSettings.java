// Small replacement for a web view compat helper library (not served): calls each platform
// setting where this Android version still has it, and skips it where it was removed.
package com.v7lin.android.env.webkit;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class CompatWebViewSettings {
	private final WebSettings settings;

	private CompatWebViewSettings(WebSettings settings) {
		this.settings = settings;
	}

	public static CompatWebViewSettings get(WebView webView) {
		return new CompatWebViewSettings(webView.getSettings());
	}

	private void call(String name, Class<?> type, Object value) {
		try {
			WebSettings.class.getMethod(name, type).invoke(settings, value);
		} catch (ReflectiveOperationException e) {
			// not on this Android version
		}
	}

	public void setSaveFormData(boolean save) {
		call("setSaveFormData", boolean.class, save);
	}

	public void setSavePassword(boolean save) {
		call("setSavePassword", boolean.class, save);
	}

	public void setAppCachePath(String path) {
		call("setAppCachePath", String.class, path);
	}

	public void setBlockNetworkImage(boolean block) {
		settings.setBlockNetworkImage(block);
	}
}
