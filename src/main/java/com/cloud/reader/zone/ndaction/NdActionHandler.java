/*
 * Routes links from pages or other screens: http(s) links open in the in-app browser, ndaction:
 * links run the matching NdAction, and the rest return -1. It also opens the recharge and feedback
 * pages. getInstance makes a new handler bound to the given activity on every call.
 */
package com.cloud.reader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.cloud.reader.common.UrlBuilder;
import com.cloud.reader.util.ActionUtils;
import com.cloud.reader.zone.ShowInfoBrowserActivity;

public class NdActionHandler {
	private static final String PREFIX = "ndaction:";
	private static final String RECHARGE_URL = "https://reader.example/pay/recharge.aspx";
	private static final String FEEDBACK_URL = "https://reader.example/feedback/index.aspx";
	private final Activity activity;

	private NdActionHandler(Activity activity) {
		this.activity = activity;
	}

	public static NdActionHandler getInstance(Activity activity) {
		return new NdActionHandler(activity);
	}

	public int handleAction(String link, boolean justHandle) {
		// Without a web view, the action takes its plain handle form.
		return handleAction(null, link, justHandle);
	}

	/** Runs an {@code ndaction:} link's action, opens an http(s) link in the browser; -1 for anything else. */
	public int handleAction(WebView webView, String link, boolean justHandle) {
		if (URLUtil.isNetworkUrl(link)) {
			ActionUtils.openUrl(activity, link);
			return 0;
		}
		// Requiring the prefix at the start keeps parse from finding it later in the text.
		ActionParams params = link != null && link.startsWith(PREFIX) ? ActionParams.parse(link, PREFIX) : null;
		NdAction action = params != null ? NdAction.create(activity, params.getType()) : null;
		if (action == null) {
			// -1 covers a link of neither kind, an unparsable link and an unknown type.
			return -1;
		}
		action.attach(activity);
		return action.handle(webView, params, justHandle);
	}

	/** Opens the browser on the recharge page; the user's data is refetched when it closes. */
	public void handleRecharge() {
		activity.startActivity(new Intent(activity, ShowInfoBrowserActivity.class)
				.putExtra("code_visit_url", UrlBuilder.build(RECHARGE_URL))
				.putExtra(ShowInfoBrowserActivity.GOTO_RECHARGE, true));
	}

	public static void openFeedback(Activity activity, String sid, String extra) {
		String url = UrlBuilder.appendParam(FEEDBACK_URL, "sessionid", sid);
		// The session id always goes in as sessionid; extra is appended only when given.
		ActionUtils.openUrl(activity, extra == null ? url : UrlBuilder.appendParam(url, "extra", extra));
	}
}
