/*
 * Reads the payment code between "resultStatus={" and the next "}", then maps each known code to a
 * Chinese status message.
 */
package com.ellaza.wzmd.app.pay;

public class Result {

	private String mContent;
	public String resultCode;
	public String resultStatus;

	public Result(String content) {
		mContent = content;
	}

	public void parseResult() {
		String tag = "resultStatus={";
		int start = mContent.indexOf(tag);
		if (start != -1) {
			start += tag.length();
			// For example, "resultStatus={9000};memo={}" gives resultCode 9000 and the success
			// message. A missing tag leaves resultCode null, which falls through to the generic
			// failure message.
			resultCode = mContent.substring(start, mContent.indexOf("}", start));
		}
		if ("9000".equals(resultCode)) {
			resultStatus = "支付成功";
		} else if ("8000".equals(resultCode)) {
			resultStatus = "正在处理中";
		} else if ("4000".equals(resultCode)) {
			resultStatus = "订单支付失败";
		} else if ("6001".equals(resultCode)) {
			resultStatus = "用户中途取消";
		} else if ("6002".equals(resultCode)) {
			resultStatus = "网络连接出错";
		} else {
			resultStatus = "支付失败";
		}
	}
}
