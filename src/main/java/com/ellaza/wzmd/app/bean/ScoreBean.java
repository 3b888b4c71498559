/*
 * Read-only score entry: an int cashType, a point string and a date string.
 */
package com.ellaza.wzmd.app.bean;

public class ScoreBean {
	private int cashType;
	private String point;
	private String dt;

	public int getCashType() {
		return cashType;
	}

	public String getPoint() {
		return point;
	}

	public String getDt() {
		return dt;
	}
}
