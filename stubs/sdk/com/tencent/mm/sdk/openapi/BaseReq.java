// Stand-in for the WeChat SDK (not served by any registry): a request between the app and WeChat.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Lacks the WeChat SDK's abstract getType and checkArgs.
 */
public abstract class BaseReq {
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putString("transaction", transaction);
	}
}
