/*
 * Runs a Google Play purchase for a host activity, one listener at a time. purchase builds the
 * order URL through the callback and launches the billing buy intent, and the host must pass its
 * activity results to handleActivityResult. A purchased result becomes the callback's params,
 * which a background thread posts to that order URL. The listener hears the outcome on the main
 * thread through finish, which clears it so it is told only once. release drops the listener, so a
 * later result is neither handled nor reported.
 */
package com.obnoren.pay.googleiab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.Billing;
import com.cloud.base.log.DebugLog;
import com.cloud.reader.download.NetworkUtil;
import com.cloud.reader.net.PostData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Buys a Google Play product: asks the callback for the order URL, launches the billing purchase,
 * and on a purchased result posts the callback's purchase params to the order URL.
 */
public class GoogleIabHelper {
	/**
	 * handleActivityResult claims only results that carry this request code.
	 */
	private static final int REQUEST_PURCHASE = 10001;

	public interface GoogleIabCallback {
		String buildOrderUrl(String productId, String amount, String orderNumber, String payload);

		Map<String, String> getPurchaseParams(String orderId, String packageName, String productId, String token);
	}

	public interface PurchaseListener {
		void onSuccess();

		void onFailure();
	}

	private final Activity activity;
	private final GoogleIabCallback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PurchaseListener listener;
	private String orderUrl;

	public GoogleIabHelper(Activity activity, GoogleIabCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** The order number is the purchase's payload. */
	public void purchase(String base64PublicKey, String productId, String fee, String orderNumber,
			PurchaseListener listener) {
		this.listener = listener;
		// The URL is fixed now, before the buy screen opens, and is used when its result comes
		// back.
		orderUrl = callback.buildOrderUrl(productId, fee, orderNumber, orderNumber);
		try {
			activity.startActivityForResult(Billing.getBuyIntent(activity, productId, orderNumber), REQUEST_PURCHASE);
		} catch (ActivityNotFoundException e) {
			// When no billing screen can start, the listener hears failure at once.
			finish(false);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PURCHASE || listener == null) {
			return false;
		}
		JSONObject purchase = null;
		try {
			if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra(Billing.RESPONSE_CODE, -1) == 0) {
				purchase = new JSONObject(data.getStringExtra(Billing.INAPP_PURCHASE_DATA));
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}
		// Anything other than RESULT_OK, response code 0, parsable data and purchaseState 0 counts
		// as failure; a missing purchaseState reads as -1.
		if (purchase == null || purchase.optInt("purchaseState", -1) != 0) {
			finish(false);
			return true;
		}
		final Map<String, String> params = callback.getPurchaseParams(purchase.optString("orderId"),
				purchase.optString("packageName"), purchase.optString("productId"), purchase.optString("purchaseToken"));
		// The local copy keeps this purchase's URL for the thread even if purchase runs again.
		final String url = orderUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					List<PostData.Field> fields = new ArrayList<PostData.Field>();
					for (Map.Entry<String, String> e : params.entrySet()) {
						// Values are encoded here because PostData adds no encoding.
						fields.add(new PostData.Field(e.getKey(), Uri.encode(e.getValue())));
					}
					NetworkUtil.request(url, PostData.encode(fields.toArray(new PostData.Field[0])), -1);
					// Success means only that the request raised no exception; the response body
					// is not read.
					ok = true;
				} catch (Exception e) {
					DebugLog.e(e);
					ok = false;
				}
				final boolean result = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finish(result);
					}
				});
			}
		}).start();
		return true;
	}

	private void finish(boolean ok) {
		PurchaseListener l = listener;
		// Clearing the listener first means a listener that starts another purchase keeps its new
		// listener.
		listener = null;
		if (l != null) {
			if (ok) {
				l.onSuccess();
			} else {
				l.onFailure();
			}
		}
	}

	public void release() {
		listener = null;
	}
}
