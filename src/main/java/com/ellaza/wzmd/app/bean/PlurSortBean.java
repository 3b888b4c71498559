/*
 * Mutable pair of a display title and an int type, each with a getter and a setter.
 */
package com.ellaza.wzmd.app.bean;

public class PlurSortBean {
	private String ti;
	private int type;

	public String getTi() {
		return ti;
	}

	public void setTi(String ti) {
		this.ti = ti;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
