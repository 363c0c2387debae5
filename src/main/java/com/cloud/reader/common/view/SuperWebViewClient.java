/*
 * Forwards a WebView's load, error and reload events to one optional listener, and intercepts
 * ndaction links before the listener sees them. Every listener call is skipped while no listener
 * is set.
 */
package com.cloud.reader.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cloud.reader.zone.ndaction.NdActionHandler;

/**
 * Tells its listener of the page's events and runs {@code ndaction:} links with the web view.
 */
public class SuperWebViewClient extends WebViewClient {

	/**
	 * shouldOverrideUrlLoading returns true when the listener has handled the URL itself.
	 */
	public interface WebClientListener {
		void onPageRefresh();

		boolean shouldOverrideUrlLoading(String url);

		void onPageFinished();

		void onPageStarted();

		void onReceivedError();
	}

	private final Context context;
	private WebClientListener listener;

	public SuperWebViewClient(Context context) {
		this.context = context;
	}

	public void setWebClientListener(WebClientListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith("ndaction:")) {
			// The context must be an Activity or this cast fails; returning true keeps the WebView
			// from loading the link itself.
			NdActionHandler.getInstance((Activity) context).handleAction(view, url, false);
			return true;
		}
		// Without a listener, false lets the WebView load the URL itself.
		return listener != null && listener.shouldOverrideUrlLoading(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (listener != null) {
			listener.onPageStarted();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (listener != null) {
			listener.onPageFinished();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (listener != null) {
			listener.onReceivedError();
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		// Only reloads are reported; ordinary navigation updates history without telling the
		// listener.
		if (isReload && listener != null) {
			listener.onPageRefresh();
		}
	}
}
