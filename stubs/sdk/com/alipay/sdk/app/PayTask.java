// Stand-in for Alipay's SDK (not served by any registry): a payment never goes through, so every
// order answers unpaid (resultStatus 4000) unless a test sets the answer itself.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String testStatus;

	/** For a test's own call only: the resultStatus the next payments answer; null: unpaid. */
	public static void setTestStatus(String resultStatus) {
		testStatus = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	/** The payment's result, "resultStatus={code};memo={...};result={...}". */
	public String pay(String payInfo) {
		// Answers 4000 unless a test set a status, whereas Alipay's PayTask runs the actual
		// payment.
		String status = testStatus != null ? testStatus : "4000";
		return "resultStatus={" + status + "};memo={};result={" + payInfo + "}";
	}
}
