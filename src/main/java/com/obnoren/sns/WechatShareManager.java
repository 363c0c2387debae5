/*
 * Each instance creates a WeChat API for the app id and registers it. share builds a web page
 * message, adds a 100 by 100 PNG thumbnail when a bitmap is given, sends the message, and calls
 * onShow only when the send was accepted. release unregisters the API, then calls onDismiss once
 * and drops the callback; after that, share returns false.
 */
package com.obnoren.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/** Shares a web page to a WeChat chat (scene 1) or to the moments (scene 2). */
public class WechatShareManager {

	public interface Callback {
		void onShow();

		void onDismiss();
	}

	private IWXAPI api;
	private Callback callback;

	private WechatShareManager(Context context, String appId) {
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}

	public static WechatShareManager getInstance(Context context, String appId) {
		return new WechatShareManager(context, appId);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public boolean share(int scene, ShareContent content) {
		if (api == null) {
			return false;
		}
		SendMessageReq req = new SendMessageReq();
		// The current time makes each transaction label distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		// Any scene other than 2 goes to a chat; for example, 0 and 1 both give SCENE_SESSION.
		req.scene = scene == 2 ? SendMessageReq.SCENE_TIMELINE : SendMessageReq.SCENE_SESSION;
		req.title = content.getTitle();
		req.description = content.getContent();
		req.webpageUrl = content.getUrl();
		if (content.getBitmap() != null) {
			// The bitmap is scaled to a 100 by 100 square whatever its shape, so a non-square
			// image is stretched.
			Bitmap thumb = Bitmap.createScaledBitmap(content.getBitmap(), 100, 100, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect.
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			req.thumbData = out.toByteArray();
		}
		boolean sent = api.sendReq(req);
		if (sent && callback != null) {
			callback.onShow();
		}
		return sent;
	}

	/** WeChat answers on its own entry screen, never as an activity result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void release() {
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
		if (callback != null) {
			callback.onDismiss();
			callback = null;
		}
	}
}
