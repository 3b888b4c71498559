/*
 * Builds the order string handed to a mobile payment SDK, made of key="value" pairs joined by &,
 * with the URL-encoded signature and the sign type appended. getOrderInfo gets the unsigned order
 * text from getSeniorOrderInfo, encodes the caller's sign, and joins them. The sign is taken as
 * given, and this class does not compute it.
 */
package com.ellaza.wzmd.app.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ZfbPayUtil {

	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgdHF70+RdfuDBoKvFwL188ZiuxAJR/mWbvAfEY+NPZuB/K4BxUvq0zHKdBmyZBaF9CUxsul2lWY/traAv2hZv3pvLRPyICLMDx6KvBIwX3nslK9dDvBuGWvVxsGw6GB6gZDFSQi6fqPD8Er1Gjt3fDsO19Kc/xU/lbXPMiikfCwIDAQAB";
	
	/*
	 * 获取支付宝支付宝订单信息
	 */
	public static String getOrderInfo(String pid, String notifyUrl,float tpri, String orderNo, String proName,String con,String showUrl, String sign,String seller) {

		String info = getSeniorOrderInfo(pid, notifyUrl, tpri,orderNo, proName, con, showUrl, seller);

		try {
			// URLEncoder turns characters such as +, / and = into %2B, %2F and %3D, so they are
			// not misread when the string is split into fields. If UTF-8 were unsupported, the raw
			// sign would be kept.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// For order text T and encoded sign S, the result is T&sign="S"&sign_type="RSA".
		String payInfo = info + "&sign=\"" + sign + "\"&" + getSignType();

		return payInfo;
	}

	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Holds the same fields as getSeniorOrderInfo in another order, with notify_url and return_url
	 * URL-encoded and the charset written as UTF-8.
	 */
	private static String getNewOrderInfo(String pid, String notifyUrl,float tpri, String orderNo, String proName,String con,String showUrl,String seller) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(pid);
		sb.append("\"&out_trade_no=\"");
		sb.append(orderNo);
		sb.append("\"&subject=\"");
		sb.append(proName);
		sb.append("\"&body=\"");
		sb.append(con);
		sb.append("\"&total_fee=\"");
		// A float is printed with its default toString, so 12.5f appears as 12.5 and 10f appears
		// as 10.0.
		sb.append(tpri);
		sb.append("\"&notify_url=\"");
		// 网址需要做URL编码
		sb.append(URLEncoder.encode(notifyUrl));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(seller);
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}
	
	/**
	 * Values are placed inside the quotes as they are, with no escaping, so callers must keep
	 * double quotes and & out of them. notify_url is not URL-encoded in this builder.
	 */
	private static String getSeniorOrderInfo(String pid, String notifyUrl,float tpri, String orderNo, String proName,String con,String showUrl,String seller) {
		String orderInfo;
		orderInfo = "partner=" + "\"" + pid + "\"";
		orderInfo += "&seller_id=" + "\"" + seller + "\"";
		orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";
		orderInfo += "&subject=" + "\"" + proName + "\"";
		orderInfo += "&body=" + "\"" + con + "\"";
		orderInfo += "&total_fee=" + "\"" + tpri + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		orderInfo += "&service=" + "\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=" + "\"1\"";
		orderInfo += "&_input_charset=" + "\"utf-8\"";
		orderInfo += "&it_b_pay=" + "\"1m\"";
		orderInfo += "&return_url=" + "\"m.alipay.com\"";
		return orderInfo;
	}

}
