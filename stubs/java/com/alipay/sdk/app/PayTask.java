/*
 * Stand-in for the Alipay client SDK's PayTask (billing, not rebuilt here). It answers unpaid:
 * resultStatus 6001, as when the customer leaves the payment. Only a test's own call to
 * answerForTest may make it answer another status, such as 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String testStatus;

	public PayTask(Activity activity) {
	}

	public static void answerForTest(String resultStatus) {
		testStatus = resultStatus;
	}

	/**
	 * Returns at once with no payment screen, whereas Alipay's pay blocks while its own UI runs.
	 */
	public String pay(String orderInfo) {
		String status = testStatus == null ? "6001" : testStatus;
		return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
	}
}
