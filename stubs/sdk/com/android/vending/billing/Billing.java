// Stand-in for Google Play billing (not served here): the buy intent goes to the Play Store app,
// which is not on this machine, so no purchase happens unless a test builds a purchased result.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	/**
	 * Returns an Intent, whereas Play's billing service returns a Bundle that holds a
	 * PendingIntent under BUY_INTENT.
	 */
	public static Intent getBuyIntent(Context context, String productId, String payload) {
		return new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("packageName", context.getPackageName()).putExtra("productId", productId)
				.putExtra("developerPayload", payload);
	}

	/** For a test's own call only: the result Play would give for a bought product. */
	public static Intent purchased(Intent buyIntent, String orderId, String token) throws JSONException {
		JSONObject purchase = new JSONObject().put("orderId", orderId)
				.put("packageName", buyIntent.getStringExtra("packageName"))
				.put("productId", buyIntent.getStringExtra("productId")).put("purchaseState", 0)
				.put("developerPayload", buyIntent.getStringExtra("developerPayload")).put("purchaseToken", token);
		// Carries no INAPP_DATA_SIGNATURE and no purchaseTime, both of which Play's result
		// includes.
		return new Intent().putExtra(RESPONSE_CODE, 0).putExtra(INAPP_PURCHASE_DATA, purchase.toString());
	}
}
