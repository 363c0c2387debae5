// Stand-in for the WeChat SDK (not served by any registry): a request WeChat hands to the app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
