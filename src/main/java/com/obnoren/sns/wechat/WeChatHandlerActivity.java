/*
 * An Activity that serves as the WeChat SDK event handler; both its request and response callbacks
 * return without acting on what they receive.
 */
package com.obnoren.sns.wechat;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WeChatHandlerActivity extends Activity implements
    IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
