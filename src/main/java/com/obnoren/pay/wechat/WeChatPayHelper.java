package com.obnoren.pay.wechat;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatPayHelper {
	public static final int TYPE_WECHAT = 2;

	public interface PayCallback {
		void onSuccess(int type, String url);

		void onFail(int type);
	}

	private IWXAPI api;

	private WeChatPayHelper(Context context, String appId) {
		api = WXAPIFactory.createWXAPI(context, appId);
	}

	public static WeChatPayHelper getInstance(Context context, String appId) {
		return new WeChatPayHelper(context, appId);
	}

	/**
	 * Hands the order to WeChat; fails at once when WeChat can't take it. WeChat gives its answer to
	 * its pay entry screen.
	 */
	public void pay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
			String timeStamp, String sign, String extData, PayCallback callback) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packageValue;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		req.extData = extData;
		if (api == null || !api.sendReq(req)) {
			callback.onFail(TYPE_WECHAT);
		}
	}

	public void release() {
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
	}
}
