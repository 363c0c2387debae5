// Stand-in for the WeChat SDK (not served by any registry): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The WeChat SDK's IWXAPI also has sendResp and openWXApp.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	/** Hands the request to WeChat; false when WeChat can't take it. */
	boolean sendReq(BaseReq req);

	/** Hands WeChat's answer in the intent to the handler's onResp; false when the intent holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
