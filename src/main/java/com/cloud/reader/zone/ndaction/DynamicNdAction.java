/*
 * Fetches text from the action's URL with a GET request. The reply is either a message to show,
 * optionally followed by a chained action, or an action URL to run at once. parseContent fills the
 * message and actionUrl fields, which the Handler and dispatchAction read later, so each instance
 * carries the state of its last action. The message dialog goes through a Handler bound to the
 * main looper so it is shown on the UI thread; confirming it runs the chained action.
 */
package com.cloud.reader.zone.ndaction;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.common.ToastUtil;
import com.cloud.reader.download.NetworkUtil;
import com.cloud.reader.download.RequestMethod;
import com.iyunyue.reader.R;
import com.obnoren.dialog.alert.AlertDialogBuilder;

public class DynamicNdAction extends NdAction {
	/**
	 * Length of the "msg:" prefix, 4. For "msg:Hello$$action:x", "$$" is at 9, so message is
	 * "Hello" and actionUrl is "action:x"; for "msg$$x", "$$" is at 3, below 4, and only an error
	 * toast is shown.
	 */
	private static final int MSG_PREFIX_LENGTH = "msg".length() + ":".length();
	private static final int DOUBLE_DOLLAR_LENGTH = "$$".length();
	private static final int MSG_SHOW_MESSAGE = 4501;
	private String message = null;
	private String actionUrl = null;
	private WebView webView;

	@Override
	protected int handle(WebView webView, ActionParams params) {
		super.handle(webView, params);
		this.webView = webView;
		String content = NetworkUtil.newInstance(RequestMethod.Type.get).fetch(params.getUrl(),
				-1);
		if (!TextUtils.isEmpty(content)) {
			parseContent(content);

			if (!TextUtils.isEmpty(message)) {
				handler.sendEmptyMessage(MSG_SHOW_MESSAGE);
			} else {
				dispatchAction(webView);
			}
		}
		// Returns 0 when any content was fetched and -1 when the fetch gave nothing.
		return !TextUtils.isEmpty(content) ? 0 : -1;
	}

	private void dispatchAction(WebView webView) {
		try {
			// The chained action is built for the same activity and run directly; any Throwable is
			// only logged, so a bad chained action cannot break this one.
			ActionParams params = ActionParams.parse(actionUrl,
					"action:");
			if (params != null) {
				NdAction action = NdAction.create(getActivity(),
						params.getType());
				if (action != null) {
					action.attach(getActivity());
					action.handle(webView, params, false);
				}
			}
		} catch (Throwable e) {
			DebugLog.e(e);
		}
	}

	private void parseContent(String str) {
		if (str.startsWith("msg")) {
			int position = str.indexOf("$$");
			if (position < 0) {
				message = str.substring(MSG_PREFIX_LENGTH);
			} else if (position >= MSG_PREFIX_LENGTH) {
				message = str.substring(MSG_PREFIX_LENGTH, position);
				actionUrl = str.substring(position + DOUBLE_DOLLAR_LENGTH);
			} else {
				ToastUtil.show(R.string.msg_error);
			}
		} else if (str.startsWith("action") || str.startsWith("ndaction")) {
			actionUrl = str;

		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_MESSAGE:
				AlertDialogBuilder builder = new AlertDialogBuilder(
						getActivity());
				builder.setTitle(R.string.msg_title).setMessage(message)
						.setPositiveButton(R.string.label_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only the confirm button runs the chained action; cancel
										// drops it.
										dispatchAction(webView);
										dialog.dismiss();
									}
								});
				builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
				builder.show();
				break;
			}

		}
	};
}
