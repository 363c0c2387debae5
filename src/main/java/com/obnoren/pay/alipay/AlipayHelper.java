/*
 * Pays an Alipay order. isAvailable checks for the Alipay app's package, and pay signs the order
 * text, hands it to PayTask and maps the answer to a PayStatus. The private key arrives as base64
 * PKCS#8 text. Every failure, from decoding the key to parsing the answer, ends as STATUS_FAIL.
 */
package com.obnoren.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.cloud.base.log.DebugLog;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class AlipayHelper {

	public enum PayStatus {
		STATUS_SUCCESS, STATUS_CHECK, STATUS_CANCEL, STATUS_FAIL
	}

	private static final AlipayHelper INSTANCE = new AlipayHelper();

	public static AlipayHelper getInstance() {
		return INSTANCE;
	}

	/** The Alipay app is installed. */
	public boolean isAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Signs the order (SHA1withRSA) and pays it; blocks until Alipay answers, so call it off the main thread. */
	public PayStatus pay(Activity activity, String orderInfo, String rsaPrivate) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT))));
			signer.update(orderInfo.getBytes("UTF-8"));
			String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
			// The signature is URL-encoded and quoted, and sign_type "RSA" follows it.
			String payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
			String result = new PayTask(activity).pay(payInfo);
			int start = result.indexOf("resultStatus={") + "resultStatus={".length();
			String status = result.substring(start, result.indexOf('}', start));
			// Example: a result holding resultStatus={6001} gives "6001" and STATUS_CANCEL. 9000
			// gives success, 8000 gives STATUS_CHECK, and any other code gives STATUS_FAIL.
			if ("9000".equals(status)) {
				return PayStatus.STATUS_SUCCESS;
			} else if ("8000".equals(status)) {
				return PayStatus.STATUS_CHECK;
			} else if ("6001".equals(status)) {
				return PayStatus.STATUS_CANCEL;
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return PayStatus.STATUS_FAIL;
	}
}
