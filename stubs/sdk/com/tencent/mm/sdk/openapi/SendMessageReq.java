// Stand-in for the WeChat SDK (not served by any registry): a web page shared to a chat or the moments.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Has flat fields, whereas the WeChat SDK's SendMessageToWX.Req wraps the page in a
 * WXMediaMessage.
 */
public class SendMessageReq extends BaseReq {
	public static final int SCENE_SESSION = 0;
	public static final int SCENE_TIMELINE = 1;

	public int scene;
	public String title;
	public String description;
	public String webpageUrl;
	public byte[] thumbData;

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putInt("scene", scene);
		bundle.putString("title", title);
		bundle.putString("description", description);
		bundle.putString("webpageUrl", webpageUrl);
		bundle.putByteArray("thumbData", thumbData);
	}
}
