/*
 * Runs a LoginCallback once a stored session exists, signing in as a guest when none does. With a
 * stored token it answers at once on the caller's thread. Otherwise a background thread posts an
 * empty body to the guest login URL, saves a good answer through LoginHelper and reports back on
 * the main thread.
 */
package com.cloud.reader.zone.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.download.NetworkUtil;

import org.json.JSONObject;

/**
 * Makes sure a session exists before a callback runs: signs in as a guest when there is none.
 */
public class AccountVerifier {
	private static final AccountVerifier INSTANCE = new AccountVerifier();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static class LoginCallback {
		/** hasVerifier: a session exists; then {@link #onLoggedIn()} runs. */
		public void onResult(boolean hasVerifier) {
			// Override onLoggedIn to act only when a session exists, or override onResult itself
			// to see a failed sign-in as well.
			if (hasVerifier) {
				onLoggedIn();
			}
		}

		public void onLoggedIn() {
		}

		/** A sign-in has just succeeded. */
		public void onSuccess() {
		}
	}

	public static AccountVerifier getInstance() {
		return INSTANCE;
	}

	public void verify(Activity activity, final LoginCallback callback) {
		if (LoginHelper.isLoggedIn()) {
			callback.onResult(true);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject session = null;
				try {
					session = new JSONObject(new String(NetworkUtil.request(LoginHelper.LOGIN_URL, new byte[0], -1), "UTF-8"));
				} catch (Exception e) {
					DebugLog.e(e);
				}
				// Any failure to fetch or parse leaves session null, so ok is false.
				final boolean ok = session != null && session.optInt("resultState") == 10000;
				if (ok) {
					LoginHelper.save(session);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							// onSuccess runs only after a fresh sign-in and before onResult, which
							// then calls onLoggedIn.
							callback.onSuccess();
						}
						callback.onResult(ok);
					}
				});
			}
		}).start();
	}
}
