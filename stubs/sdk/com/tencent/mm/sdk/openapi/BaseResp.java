// Stand-in for the WeChat SDK (not served by any registry): WeChat's answer to a request of the app.
package com.tencent.mm.sdk.openapi;

/**
 * Also lacks the WeChat SDK's abstract getType and checkArgs.
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;
}
