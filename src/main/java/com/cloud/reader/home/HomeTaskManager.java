/*
 * Posts the daily sign-in through a DataLoader request and reports the outcome to a
 * SignTaskCallback. A success needs resultState 10000 and isActionNewStatus together; it first
 * sends a local ACTION_CHANGE_USER_MESSAGE broadcast and then calls onSignSuccess. Any other
 * answer calls onSignFailed with that answer, and a request error calls onSignFailed with null, so
 * failure handlers must accept null.
 */
package com.cloud.reader.home;

import android.app.Activity;

import com.cloud.reader.common.UrlBuilder;
import com.cloud.reader.common.data.DataCallback;
import com.cloud.reader.common.data.DataLoader;
import com.obnoren.event.BroadcastUtil;
import com.obnoren.protocol.binary.NdActionData;

public class HomeTaskManager {
	private static final String SIGN_URL = "https://reader.example/service/sign.ashx";
	private static final HomeTaskManager INSTANCE = new HomeTaskManager();

	public interface SignTaskCallback {
		void onSignSuccess(NdActionData data);

		void onSignFailed(NdActionData data);
	}

	public static HomeTaskManager getInstance() {
		return INSTANCE;
	}

	/** Posts the sign-in of the day; on success the user's data is refetched. */
	public void runSignTask(final Activity activity, final SignTaskCallback callback) {
		new DataLoader().load(DataLoader.RequestType.ACT, 7002, UrlBuilder.build(SIGN_URL), NdActionData.class, null,
				null, new DataCallback<NdActionData>() {
					@Override
					public void onSuccess(int id, NdActionData data, DataLoader.RequestInfo info) {
						// Example: resultState 10000 with isActionNewStatus false still goes to
						// onSignFailed.
						if (data.resultState == 10000 && data.isActionNewStatus) {
							BroadcastUtil.sendBroadcast(activity, "ACTION_CHANGE_USER_MESSAGE", null, true);
							callback.onSignSuccess(data);
						} else {
							callback.onSignFailed(data);
						}
					}

					@Override
					public void onError(int id, int errorCode, DataLoader.RequestInfo info) {
						callback.onSignFailed(null);
					}
				}, new byte[0]);
	}
}
