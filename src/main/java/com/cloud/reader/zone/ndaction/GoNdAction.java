/*
 * Loads the action's URL into the given WebView when it is an http or https URL and shows a
 * wrong-URL toast otherwise; it always returns 0.
 */
package com.cloud.reader.zone.ndaction;

import android.webkit.URLUtil;
import android.webkit.WebView;

import com.cloud.reader.common.ToastUtil;
import com.iyunyue.reader.R;

public class GoNdAction extends NdAction {

	@Override
	protected int handle(WebView webView, ActionParams params) {
		super.handle(webView, params);
		String url = params.getUrl();
		if (URLUtil.isNetworkUrl(url)) {
			webView.loadUrl(url);
		}else {
			ToastUtil.show(R.string.url_wrong);
		}
		return 0;
	}

}
