/*
 * Read-only order summary with the order id oid, an int state code, a title, a date string, an
 * amount and an image string.
 */
package com.ellaza.wzmd.app.bean;

public class OrderBean {
	private int oid;
	private int state;
	private String ti;
	private String date;
	private int amount;
	private String img;

	public int getOid() {
		return oid;
	}

	public int getState() {
		return state;
	}

	public String getTi() {
		return ti;
	}

	public String getDate() {
		return date;
	}

	public int getAmount() {
		return amount;
	}

	public String getImg() {
		return img;
	}
}
