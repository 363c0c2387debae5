/*
 * Base of link actions: create maps a type name to one of four subclasses, or returns null for any
 * other name. NdActionHandler attaches the activity and calls handle. handle picks the web view
 * form when a view is given and the plain form with justHandle otherwise. Both forms return 0
 * unless a subclass overrides them.
 */
package com.cloud.reader.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

/**
 * A page action, run by a link {@code ndaction:TYPE(URL)?key=value&...}.
 */
public abstract class NdAction {
	private Activity activity;

	public static NdAction create(Activity activity, String type) {
		if ("go".equals(type)) {
			return new GoNdAction();
		} else if ("login".equals(type)) {
			return new LoginNdAction();
		} else if ("dynamic".equals(type)) {
			return new DynamicNdAction();
		} else if ("download".equals(type)) {
			return new DownloadNdAction();
		}
		return null;
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/** With a web view runs the web view's form, else the plain one. */
	public int handle(WebView webView, ActionParams params, boolean justHandle) {
		return webView != null ? handle(webView, params) : handle(params, justHandle);
	}

	protected int handle(WebView webView, ActionParams params) {
		return 0;
	}

	protected int handle(ActionParams params, boolean justHandle) {
		return 0;
	}
}
