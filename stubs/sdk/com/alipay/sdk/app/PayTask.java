// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): answers "user cancelled" (6001)
// unless a test has called PayTask.setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static String lastOrderInfo;
	private static boolean sPaid;

	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
