// Stand-in for the WeChat SDK (not served by any registry): the callbacks of a WeChat entry screen.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
