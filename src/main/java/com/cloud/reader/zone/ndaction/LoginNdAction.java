/*
 * Starts account verification for the current activity; on any result it opens
 * ChangeAccountActivity, and a successful login also shows a toast. The WebView entry point
 * forwards to the params-only handler, which returns 0 whatever the outcome.
 */
package com.cloud.reader.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.cloud.reader.common.ToastUtil;
import com.cloud.reader.zone.account.AccountVerifier;
import com.cloud.reader.zone.account.ChangeAccountActivity;
import com.iyunyue.reader.R;

public class LoginNdAction extends NdAction {

	@Override
	public int handle(WebView webView, ActionParams params) {
		return handle(params, false);
	}

	@Override
	protected int handle(ActionParams params, boolean justHandle) {
		super.handle(params, justHandle);
		AccountVerifier.getInstance().verify(getActivity(), new AccountVerifier.LoginCallback() {

			@Override
			public void onResult(boolean hasVerifier) {
				super.onResult(hasVerifier);
				// The account screen opens on every result, whether verification passed or not.
				Intent intent = new Intent(getActivity(), ChangeAccountActivity.class);
				getActivity().startActivity(intent);
			}

			@Override
			public void onSuccess() {
				ToastUtil.show(R.string.login_successed);
			}

		});
		return 0;
	}

}
