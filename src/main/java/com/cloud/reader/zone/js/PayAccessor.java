/*
 * Exposes payment and sharing calls to page JavaScript through a WebView bridge object. Each
 * bridge method takes a JSON string from the page and reads its fields with isNull checks, so
 * absent or JSON-null keys become Java null. It then hands those fields to an Alipay, WeChat or
 * Google in-app billing helper. Payment outcomes come back as navigation: postUrl queues a
 * LoadUrlTask on the activity's UI thread, which loads the success, failure or wait URL the page
 * supplied and clears back-history only on success. Bridge methods are called off the UI thread,
 * so all WebView and dialog work is posted through runOnUiThread.
 */
package com.cloud.reader.zone.js;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cloud.reader.common.ToastUtil;
import com.cloud.reader.common.UrlBuilder;
import com.cloud.reader.zone.ShowInfoBrowserActivity;
import com.iyunyue.reader.R;
import com.obnoren.dialog.alert.AlertDialogBuilder;
import com.obnoren.pay.alipay.AlipayHelper;
import com.obnoren.pay.googleiab.GoogleIabHelper;
import com.obnoren.pay.wechat.WeChatPayHelper;
import com.obnoren.sns.ShareContent;
import com.obnoren.sns.WeChatSdk;
import com.obnoren.sns.WechatShareManager;
import com.obnoren.support.webkit.JSAccessor;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAccessor implements JSAccessor {
	/**
	 * Public bridge name; page scripts reach these methods through the name the object is
	 * registered with, so a change here must be matched in the pages.
	 */
	public static final String JS_NAME = "YunYueWenXue";

	// key_Alipay
	private static final String KEY_ALIPAY_ORDERINFO = "order_info";
	private static final String KEY_ALIPAY_RSA_PRIVATE = "rsa_private";
	// key_PayReturnUrl
	private static final String KEY_RETURN_SUC_URL = "return_suc_url";
	/**
	 * These return-URL keys are shared by the Alipay and WeChat paths; Google billing reads its
	 * own camelCase keys below.
	 */
	private static final String KEY_RETURN_FAIL_URL = "return_fail_url";
	private static final String KEY_RETURN_WAIT_URL = "return_wait_url";
	// key_GoogleIab
	private static final String KEY_GOOGLE_IAB_PRODUCT_ID = "product_id";
	private static final String KEY_GOOGLE_IAB_FEE = "fee";
	private static final String KEY_GOOGLE_IAB_BASE64_ENCODED_PUBLIC_KEY = "base64_encoded_public_key";
	private static final String KEY_GOOGLE_IAB_ORDERNUMBER = "orderNumber";
	// key_GoogleIabReturnUrl
	private static final String KEY_GOOGLE_RETURN_SUC_URL = "successUrl";
	private static final String KEY_GOOGLE_RETURN_FAIL_URL = "failUrl";
	private static final String KEY_GOOGLE_RETURN_WAIT_URL = "waitUrl";
	// key_Wechat
	private static final String KEY_WECHAT_APPID = "appId";
	private static final String KEY_WECHAT_PARTNERID = "partnerId";
	private static final String KEY_WECHAT_PREPAYID = "prepayId";
	private static final String KEY_WECHAT_PACKAGEVALUE = "packageValue";
	private static final String KEY_WECHAT_NONCESTR = "nonceStr";
	private static final String KEY_WECHAT_TIMESTAMP = "timeStamp";
	private static final String KEY_WECHAT_SIGN = "sign";
	private static final String KEY_WECHAT_EXTDATA = "extData";
	// key_WXShareInfo
	private static final String KEY_SHARE_TYPE = "type";
	private static final String KEY_SHARE_TITLE = "title";
	private static final String KEY_SHARE_CONTENT = "content";
	private static final String KEY_SHARE_IMAGEURL = "imageUrl";
	private static final String KEY_SHARE_URL = "url";

	/**
	 * Used both as the Context for the helpers and as the UI-thread runner; when it is null,
	 * postUrl and payByGooglepay do nothing.
	 */
	private ShowInfoBrowserActivity mBrowserActivity;
	private WebView mWebView;
	private AlipayHelper mAlipayHelper;
	private WeChatPayHelper mWeChatPayHelper;
	private GoogleIabHelper mGoogleIabHelper;
	private WechatShareManager mWechatShareManager;

	public PayAccessor(ShowInfoBrowserActivity browserActivity,
			WebView webView, WeChatPayHelper wechatPayHelper, GoogleIabHelper googleIabHelper, WechatShareManager wechatShareManager) {
		mBrowserActivity = browserActivity;
		mWebView = webView;
		// The Alipay helper comes from a singleton, while the other helpers are injected by the
		// caller.
		mAlipayHelper = AlipayHelper.getInstance();
		mWeChatPayHelper = wechatPayHelper;
		mGoogleIabHelper = googleIabHelper;
		mWechatShareManager = wechatShareManager;
	}

	@JavascriptInterface
	public void scToast(String msg) {
		ToastUtil.show(msg);
	}

	/**
	 * WebView methods must run on the UI thread, so the load is posted rather than run on the
	 * bridge thread; without an activity the URL is dropped.
	 */
	private void postUrl(String url, boolean clearHistory) {
		if (mBrowserActivity != null) {
			mBrowserActivity.runOnUiThread(new LoadUrlTask(url, clearHistory));
		}
	}

	@JavascriptInterface
	public boolean checkAlipayAccountIfExist() {
		// True only when a helper exists and reports itself available for this activity.
		return (mAlipayHelper != null && mAlipayHelper.isAvailable(mBrowserActivity));
	}

	@JavascriptInterface
	public void payByAlipay(String jsonStr) {
		try {
			// Null or empty input is ignored without any navigation; malformed JSON is only logged
			// in the catch below.
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String orderInfo_ = null;
				if (!jsonObj.isNull(KEY_ALIPAY_ORDERINFO)) {
					orderInfo_ = jsonObj.getString(KEY_ALIPAY_ORDERINFO);
				}

				String rsaPrivate_ = null;
				if (!jsonObj.isNull(KEY_ALIPAY_RSA_PRIVATE)) {
					rsaPrivate_ = jsonObj.getString(KEY_ALIPAY_RSA_PRIVATE);
				}

				String sucUrl_ = null;
				if (!jsonObj.isNull(KEY_RETURN_SUC_URL)) {
					sucUrl_ = jsonObj.getString(KEY_RETURN_SUC_URL);
				}

				String failUrl_ = null;
				if (!jsonObj.isNull(KEY_RETURN_FAIL_URL)) {
					failUrl_ = jsonObj.getString(KEY_RETURN_FAIL_URL);
				}

				String waitUrl_ = null;
				if (!jsonObj.isNull(KEY_RETURN_WAIT_URL)) {
					waitUrl_ = jsonObj.getString(KEY_RETURN_WAIT_URL);
				}

				// Payment starts only when both Alipay fields are non-empty; otherwise the method
				// returns without loading any return URL, so the page sees no outcome.
				if (TextUtils.isEmpty(orderInfo_) || TextUtils.isEmpty(rsaPrivate_)) {
					return;
				}

				// Starting from STATUS_FAIL means a missing helper leads to the failure URL: with
				// mAlipayHelper null, status stays STATUS_FAIL and failUrl_ is loaded with history
				// kept.
				AlipayHelper.PayStatus status = AlipayHelper.PayStatus.STATUS_FAIL;
				if (mAlipayHelper != null) {
					// The status is taken from the call's return value, so this bridge thread
					// waits for the payment result before navigating.
					status = mAlipayHelper.pay(mBrowserActivity, orderInfo_, rsaPrivate_);
				}

				// Only success clears history, so Back cannot lead into the checkout pages;
				// failure and pending-check results keep it.
				switch (status) {
				case STATUS_SUCCESS:
					postUrl(sucUrl_, true);
					break;
				case STATUS_FAIL:
					postUrl(failUrl_, false);
					break;
				case STATUS_CHECK:
					postUrl(waitUrl_, false);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public boolean checkWechatIfExist() {
		// Availability is checked with the app id given here, not one sent by the page.
		return WeChatSdk.getInstance().isWechatInstalled(mBrowserActivity, "YOUR_WECHAT_APP_ID");
	}

	@JavascriptInterface
	public void payByWechat(String jsonStr) {
		try {
			// Unlike the Alipay path there is no empty check first; an empty string fails parsing
			// and lands in the catch below.
			JSONObject jsonObject = new JSONObject(jsonStr);

			// 微信支付参数
			String appId = null;
			if (!jsonObject.isNull(KEY_WECHAT_APPID)) {
				appId = jsonObject.getString(KEY_WECHAT_APPID);
			}

			String partnerId = null;
			if (!jsonObject.isNull(KEY_WECHAT_PARTNERID)) {
				partnerId = jsonObject.getString(KEY_WECHAT_PARTNERID);
			}

			String prepayId = null;
			if (!jsonObject.isNull(KEY_WECHAT_PREPAYID)) {
				prepayId = jsonObject.getString(KEY_WECHAT_PREPAYID);
			}

			String packageValue = null;
			if (!jsonObject.isNull(KEY_WECHAT_PACKAGEVALUE)) {
				packageValue = jsonObject.getString(KEY_WECHAT_PACKAGEVALUE);
			}

			String nonceStr = null;
			if (!jsonObject.isNull(KEY_WECHAT_NONCESTR)) {
				nonceStr = jsonObject.getString(KEY_WECHAT_NONCESTR);
			}

			String timeStamp = null;
			if (!jsonObject.isNull(KEY_WECHAT_TIMESTAMP)) {
				timeStamp = jsonObject.getString(KEY_WECHAT_TIMESTAMP);
			}

			String sign = null;
			if (!jsonObject.isNull(KEY_WECHAT_SIGN)) {
				sign = jsonObject.getString(KEY_WECHAT_SIGN);
			}

			String extData = null;
			if (!jsonObject.isNull(KEY_WECHAT_EXTDATA)) {
				extData = jsonObject.getString(KEY_WECHAT_EXTDATA);
			}

			// PayReturnUrl
			String sucUrl_ = null;
			if (!jsonObject.isNull(KEY_RETURN_SUC_URL)) {
				sucUrl_ = jsonObject.getString(KEY_RETURN_SUC_URL);
			}

			String failUrl_ = null;
			if (!jsonObject.isNull(KEY_RETURN_FAIL_URL)) {
				failUrl_ = jsonObject.getString(KEY_RETURN_FAIL_URL);
			}

			String waitUrl_ = null;
			if (!jsonObject.isNull(KEY_RETURN_WAIT_URL)) {
				waitUrl_ = jsonObject.getString(KEY_RETURN_WAIT_URL);
			}
			
			// Without a WeChat helper the call is silently dropped and no return URL is loaded.
			if (mWeChatPayHelper != null) {
				// Final copies are needed because the anonymous callback captures them.
				final String sucUrl = sucUrl_;
				final String failUrl = failUrl_;
				// The result arrives later through the callback. The callback's type and url
				// arguments are not used: navigation goes only to the page-supplied success or
				// failure URL, and only success clears history.
				mWeChatPayHelper.pay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign, extData, new WeChatPayHelper.PayCallback() {

					@Override
					public void onSuccess(int type, String url) {
						postUrl(sucUrl, true);
					}

					@Override
					public void onFail(int type) {
						postUrl(failUrl, false);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Still callable from pages, but accepts the call and does nothing.
	 */
	@JavascriptInterface
	@Deprecated
	public void payByWftWechat(String jsonStr) {
	}

	/**
	 * Paired with hideWait, which the Google billing path calls in each purchase outcome and on a
	 * parse error.
	 */
	private void showWait() {
		if (mBrowserActivity != null) {
			mBrowserActivity.showWaiting(1);
		}
	}

	private void hideWait() {
		if (mBrowserActivity != null) {
			mBrowserActivity.hideWaiting();
		}
	}

	@JavascriptInterface
	public void payByGooglepay(String jsonStr) {
		// The whole Google flow, including JSON parsing, runs on the UI thread because it starts
		// by showing the wait indicator.
		if (mBrowserActivity != null) {
			mBrowserActivity.runOnUiThread(new GooglePayTask(jsonStr));
		}
	}
	
	@JavascriptInterface
	public void shareAppMessageToWechat(String jsonStr) {
		try {
			final JSONObject jobj = new JSONObject(jsonStr);
			// The share type defaults to 1 when absent; inside the runnable only 1 and 2 reach
			// share, and any other value shares nothing.
			int type = 1;
			if (!jobj.isNull(KEY_SHARE_TYPE)) {
				type = jobj.getInt(KEY_SHARE_TYPE);
			}
			
			final String title = jobj.isNull(KEY_SHARE_TITLE) ? null : jobj.getString(KEY_SHARE_TITLE);
			final String content = jobj.isNull(KEY_SHARE_CONTENT) ? null : jobj.getString(KEY_SHARE_CONTENT);
			final String imageurl = jobj.isNull(KEY_SHARE_IMAGEURL) ? null : jobj.getString(KEY_SHARE_IMAGEURL);
			final String url = jobj.isNull(KEY_SHARE_URL) ? null : jobj.getString(KEY_SHARE_URL);
			
			final int type2 = type;
			if (mBrowserActivity != null) {
				mBrowserActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mWechatShareManager != null) {
							// The callback is set before share so that onShow can pop an
							// informational dialog; its button only closes the dialog.
							mWechatShareManager.setCallback(new WechatShareManager.Callback() {
								
								@Override
								public void onShow() {
									View view = View.inflate(mBrowserActivity, R.layout.dialog_share_app_to_wechat_result, null);
									new AlertDialogBuilder(mBrowserActivity).setView(view)
											.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
												}
											}).show();
								}
								
								@Override
								public void onDismiss() {
									
								}
							});
							// The app icon bitmap is attached as the share image; the cast
							// requires that drawable resource to be a BitmapDrawable.
							BitmapDrawable bmp = (BitmapDrawable) mBrowserActivity.getResources().getDrawable(R.drawable.flavor_icon);
							ShareContent sc = new ShareContent();
							sc.setBitmap(bmp.getBitmap());
							sc.setTitle(title);
							sc.setContent(content);
							sc.setImageUrl(imageurl);
							// The page URL is passed through UrlBuilder.build before it is shared.
							sc.setUrl(UrlBuilder.build(url));
							switch (type2) {
							case 1:
								mWechatShareManager.share(1, sc);
								break;
							case 2:
								mWechatShareManager.share(2, sc);
								break;
							}
						}
						
					}
				});
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mWechatShareManager != null) {
			BitmapDrawable bmp = (BitmapDrawable) mBrowserActivity.getResources().getDrawable(R.drawable.flavor_icon);
			ShareContent sc = new ShareContent();
			sc.setBitmap(bmp.getBitmap());
			sc.setTitle(null);
			sc.setUrl(null);
			mWechatShareManager.share(1, sc);
		}
	}
	

	/**
	 * Runs on the UI thread. It shows the wait indicator, parses the billing fields and starts the
	 * purchase; the indicator is hidden again in the purchase listener or on a JSON error.
	 */
	private class GooglePayTask implements Runnable {
		private String json;

		public GooglePayTask(String json) {
			super();
			this.json = json;
		}

		@Override
		public void run() {
			try {
				// An empty payload shows no indicator and starts nothing.
				if (!TextUtils.isEmpty(json)) {
					// google iab params
					showWait();
					JSONObject jsonObj = new JSONObject(json);
					// Absent fields are passed to purchase as null.
					String base64PublicKey = null;
					if (!jsonObj.isNull(KEY_GOOGLE_IAB_BASE64_ENCODED_PUBLIC_KEY)) {
						base64PublicKey = jsonObj.getString(KEY_GOOGLE_IAB_BASE64_ENCODED_PUBLIC_KEY);
					}

					String productId = null;
					if (!jsonObj.isNull(KEY_GOOGLE_IAB_PRODUCT_ID)) {
						productId = jsonObj.getString(KEY_GOOGLE_IAB_PRODUCT_ID);
					}

					String fee = null;
					if (!jsonObj.isNull(KEY_GOOGLE_IAB_FEE)) {
						fee = jsonObj.getString(KEY_GOOGLE_IAB_FEE);
					}
					
					String orderNumber = null;
					if (!jsonObj.isNull(KEY_GOOGLE_IAB_ORDERNUMBER)) {
						orderNumber = jsonObj.getString(KEY_GOOGLE_IAB_ORDERNUMBER);
					}

					// PayReturnUrl
					String sucUrl_ = null;
					if (!jsonObj.isNull(KEY_GOOGLE_RETURN_SUC_URL)) {
						sucUrl_ = jsonObj.getString(KEY_GOOGLE_RETURN_SUC_URL);
					}

					String failUrl_ = null;
					if (!jsonObj.isNull(KEY_GOOGLE_RETURN_FAIL_URL)) {
						failUrl_ = jsonObj.getString(KEY_GOOGLE_RETURN_FAIL_URL);
					}

					String waitUrl_ = null;
					if (!jsonObj.isNull(KEY_GOOGLE_RETURN_WAIT_URL)) {
						waitUrl_ = jsonObj.getString(KEY_GOOGLE_RETURN_WAIT_URL);
					}

					if (mGoogleIabHelper != null) {
						// GoogleIab只在最后回掉处理
						final String sucUrl = sucUrl_;
						final String failUrl = failUrl_;
						mGoogleIabHelper.purchase(base64PublicKey, productId, fee, orderNumber, new GoogleIabHelper.PurchaseListener() {

							@Override
							public void onSuccess() {
								hideWait();
								postUrl(sucUrl, true);
							}

							@Override
							public void onFailure() {
								hideWait();
								postUrl(failUrl, false);
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The indicator was shown before parsing, so a parse failure must hide it here or
				// it stays on screen.
				hideWait();
			}
		}

	}

	/**
	 * Posted to the UI thread by postUrl; captures the target URL and whether history should be
	 * wiped.
	 */
	private class LoadUrlTask implements Runnable {
		private String url;
		private boolean clearHistory;

		public LoadUrlTask(String url, boolean clearHistory) {
			super();
			this.url = url;
			this.clearHistory = clearHistory;
		}

		@Override
		public void run() {
			if (mWebView != null) {
				// clear history
				if (clearHistory) {
					// History is cleared before the new load is started.
					mWebView.clearHistory();
				}
				mWebView.loadUrl(url);
			}
		}
	}
}
