/*
 * Each check creates a new WeChat API object for the given app id and asks whether the WeChat app
 * is installed. Nothing is kept between calls.
 */
package com.obnoren.sns;

import android.content.Context;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatSdk {
	private static final WeChatSdk INSTANCE = new WeChatSdk();

	public static WeChatSdk getInstance() {
		return INSTANCE;
	}

	public boolean isWechatInstalled(Context context, String appId) {
		return WXAPIFactory.createWXAPI(context, appId).isWXAppInstalled();
	}
}
