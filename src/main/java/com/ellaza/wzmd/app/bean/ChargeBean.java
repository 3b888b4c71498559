/*
 * Charge option with a type id, a title and points text, all read-only; ChargeListAdapter displays
 * the title and the points.
 */
package com.ellaza.wzmd.app.bean;

public class ChargeBean {
	private int typeID;
	private String ti;
	private String points;

	public int getTypeID() {
		return typeID;
	}

	public String getTi() {
		return ti;
	}

	public String getPoints() {
		return points;
	}
}
