/*
 * handleIntent hands the launching intent to the WeChat API with this screen as the handler, so a
 * pay answer arrives in onResp, which forwards it to WeChatPayHelper and closes the screen.
 */
package com.iyunyue.reader.wxapi;

import android.os.Bundle;

import com.obnoren.pay.wechat.WeChatPayHelper;
import com.obnoren.sns.wechat.WeChatHandlerActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat's pay entry screen: WeChat hands its answer to an order here, and it goes on to WeChatPayHelper. */
public class WXPayEntryActivity extends WeChatHandlerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID").handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		WeChatPayHelper.onPayResp(resp);
		finish();
	}
}
