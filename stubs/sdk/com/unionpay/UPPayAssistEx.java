// Stand-in for the UnionPay payment plug-in SDK (com.unionpay.UPPayAssistEx): the plug-in is not installed.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return -1;
	}

	public static void installUPPayPlugin(Context context) {
	}
}
