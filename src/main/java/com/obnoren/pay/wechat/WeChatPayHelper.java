/*
 * Builds a WeChat PayReq from the order fields the caller supplies and sends it through the SDK.
 * If the SDK refuses, the callback fails at once; otherwise the callback waits in the static
 * sPayCallback. onPayResp is static and takes WeChat's answer, removes that callback and reports
 * success or failure. Only one order's callback is held at a time, so a second successful pay
 * replaces the first. release clears the callback and unregisters the API.
 */
package com.obnoren.pay.wechat;

import android.content.Context;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatPayHelper {
	/**
	 * Passed as the type to both callback methods.
	 */
	public static final int TYPE_WECHAT = 2;

	public interface PayCallback {
		void onSuccess(int type, String url);

		void onFail(int type);
	}

	/** The callback of the order that WeChat took, until its answer reaches the pay entry screen. */
	private static PayCallback sPayCallback;

	private IWXAPI api;

	private WeChatPayHelper(Context context, String appId) {
		api = WXAPIFactory.createWXAPI(context, appId);
	}

	public static WeChatPayHelper getInstance(Context context, String appId) {
		return new WeChatPayHelper(context, appId);
	}

	/**
	 * Hands the order to WeChat; fails at once when WeChat can't take it. WeChat gives its answer to
	 * the app's pay entry screen, which hands it to onPayResp.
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
		// api is null after release, so a pay after release fails at once instead of throwing.
		if (api == null || !api.sendReq(req)) {
			callback.onFail(TYPE_WECHAT);
		} else {
			sPayCallback = callback;
		}
	}

	/** WeChat's answer to the order it took: errCode 0 is paid, any other is not. */
	public static void onPayResp(BaseResp resp) {
		// The callback is read and cleared before it is called, so it fires at most once; a
		// duplicate or late answer finds null and is dropped.
		PayCallback callback = sPayCallback;
		sPayCallback = null;
		if (callback == null) {
			return;
		}
		if (resp.errCode == 0) {
			// The url argument is always null for WeChat.
			callback.onSuccess(TYPE_WECHAT, null);
		} else {
			callback.onFail(TYPE_WECHAT);
		}
	}

	public void release() {
		sPayCallback = null;
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
	}
}
