// Stand-in for the WeChat SDK (not served by any registry): an order to pay in WeChat.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String extData;

	@Override
	public void toBundle(Bundle bundle) {
		// Leaves appId out of the bundle, which the WeChat SDK's PayReq also writes.
		super.toBundle(bundle);
		bundle.putString("partnerId", partnerId);
		bundle.putString("prepayId", prepayId);
		bundle.putString("packageValue", packageValue);
		bundle.putString("nonceStr", nonceStr);
		bundle.putString("timeStamp", timeStamp);
		bundle.putString("sign", sign);
		bundle.putString("extData", extData);
	}
}
