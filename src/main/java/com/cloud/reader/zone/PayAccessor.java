/*
 * Exposes methods to page JavaScript in a WebView hosted by ShowInfoBrowserActivity: a toast, a
 * check for a usable Alipay account, and a payment call. payByAlipay takes a JSON string that
 * carries the order, the signing key and three result URLs. It runs the Alipay payment and then
 * picks one URL by the returned status. postUrl and UrlLoader then load that URL into the WebView
 * on the UI thread.
 */
package com.cloud.reader.zone;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.cloud.base.util.LogUtil;
import com.cloud.reader.common.ToastHelper;
import com.obnoren.pay.alipay.AlipayHelper;
import com.obnoren.pay.alipay.PayResult;
import com.obnoren.support.webkit.JSAccessor;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAccessor implements JSAccessor {

    private ShowInfoBrowserActivity mBrowserActivity;
    private WebView mWebView;

    public final static String JS_NAME = "YunYueWenXue";

    public PayAccessor(ShowInfoBrowserActivity activity, WebView webView) {
        mBrowserActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void scToast(String msg) {
        ToastHelper.show(msg);
    }

    /**
     * Returns true only when PayTask reports an account and AlipayHelper also reports Alipay as
     * available; both checks run on every call.
     */
    @JavascriptInterface
    public boolean checkAlipayAccountIfExist() {

        boolean isAliplayAccountExist = false;

        PayTask payTask = new PayTask(mBrowserActivity);
        boolean alipayExist = payTask.checkAccountIfExist();

        if (alipayExist && AlipayHelper.isAvailable(mBrowserActivity)) {
            isAliplayAccountExist = true;
        }

        return isAliplayAccountExist;
    }

    @JavascriptInterface
    public void payByAlipay(String jsonOrderInfo) {

        try {
            if (!TextUtils.isEmpty(jsonOrderInfo)) {

                // Invalid JSON throws JSONException, which is caught below, so nothing is paid or
                // loaded.
                JSONObject jsonObject = new JSONObject(jsonOrderInfo);
                String orderInfo = null;
                // A key that is missing or JSON null leaves its variable null; the same pattern
                // repeats for the key and the three URLs.
                if (!jsonObject.isNull(KEY_ORDERINFO)) {
                    orderInfo = jsonObject.getString(KEY_ORDERINFO);
                }

                String rsaPrivate = null;
                if (!jsonObject.isNull(KEY_RSA_PRIVATE)) {
                    rsaPrivate = jsonObject.getString(KEY_RSA_PRIVATE);
                }
                String sucUrl = null;
                if (!jsonObject.isNull(KEY_RETURN_SUC_URL)) {
                    sucUrl = jsonObject.getString(KEY_RETURN_SUC_URL);
                }
                String failUrl = null;
                if (!jsonObject.isNull(KEY_RETURN_FAIL_URL)) {
                    failUrl = jsonObject.getString(KEY_RETURN_FAIL_URL);
                }
                String waitUrl = null;
                if (!jsonObject.isNull(KEY_RETURN_WAIT_URL)) {
                    waitUrl = jsonObject.getString(KEY_RETURN_WAIT_URL);
                }

                // Payment starts only when both the order and the key are non-empty; otherwise the
                // call returns without doing anything.
                if (!TextUtils.isEmpty(orderInfo) && !TextUtils.isEmpty(rsaPrivate)) {
                    // The result is read on the next line, so this call blocks the JavaScript
                    // interface thread until payment finishes.
                    PayResult result = AlipayHelper.pay(
                            mBrowserActivity, orderInfo, rsaPrivate);

                    LogUtil.info("Alipay: ResultInfo -> " + result.getResultInfo());
                    String resultStatus = result.getResultStatus();

                    // Status "9000" loads the success URL, "8000" loads the wait URL, "6001" loads
                    // nothing, and any other status loads the fail URL.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.info("Alipay: 支付成功");
                        postUrl(sucUrl, true);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        LogUtil.info("Alipay: 支付结果确认中");
                        postUrl(waitUrl, true);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        LogUtil.info("Alipay: 用户中途取消");
                    } else {
                        LogUtil.info("Alipay: 支付失败");
                        postUrl(failUrl, false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private static final String KEY_ORDERINFO = "order_info";
    private static final String KEY_RSA_PRIVATE = "rsa_private";
    private static final String KEY_RETURN_SUC_URL = "return_suc_url";
    private static final String KEY_RETURN_FAIL_URL = "return_fail_url";
    private static final String KEY_RETURN_WAIT_URL = "return_wait_url";

    /**
     * Switches to the UI thread because WebView methods must be called there, while JavaScript
     * interface calls arrive on another thread; nothing happens when there is no activity.
     */
    private void postUrl(String url, boolean success) {
        if (mBrowserActivity != null) {
            mBrowserActivity.runOnUiThread(new UrlLoader(url, success));
        }
    }

    /**
     * Runnable that loads the chosen URL into the WebView when a WebView is set.
     */
    private class UrlLoader implements Runnable {

        private String url;
        private boolean success;

        public UrlLoader(String url, boolean success) {
            this.url = url;
            this.success = success;
        }

        @Override
        public void run() {
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        }

    }
}
