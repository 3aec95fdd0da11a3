/*
 * Stand-in for the payment SDK (not rebuilt): no payment service is reached. pay() answers
 * unpaid (no resultStatus={9000}), in the result form PayActivity reads; only a test's own
 * setPaid(true) makes it answer paid.
 * Written from the app's callers only.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean sPaid;

	public PayTask(Activity activity) {
	}

	/** Test hook: whether pay() answers paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public String pay(String payInfo) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "}";
		}
		return "resultStatus={6001};memo={未支付};result={}";
	}
}
