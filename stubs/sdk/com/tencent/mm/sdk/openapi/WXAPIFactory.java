// Stand-in for the WeChat SDK (not served by any registry): WeChat counts as installed when its
// package is, and a request goes to it as an intent; on this machine it is not installed, so it
// never pays: only a test starts the pay entry screen with an answer.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Registers nothing and ignores id, only reporting whether WeChat is installed,
				// unlike the WeChat SDK's registerApp.
				return isWXAppInstalled();
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Bundle bundle = new Bundle();
				bundle.putString("appId", appId);
				req.toBundle(bundle);
				try {
					context.startActivity(new Intent(WECHAT_PACKAGE + ".action.SEND").setPackage(WECHAT_PACKAGE)
							.putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only answers are handled and onReq is never called, though the WeChat SDK also
				// passes WeChat's requests to onReq.
				if (!intent.hasExtra("errCode")) {
					return false;
				}
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.errStr = intent.getStringExtra("errStr");
				resp.transaction = intent.getStringExtra("transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
