/*
 * Category record with an id, a title and an image string, exposed through getters only.
 */
package com.ellaza.wzmd.app.bean;

public class CateBean {
	private int id;
	private String ti;
	private String img;

	public int getId() {
		return id;
	}

	public String getTi() {
		return ti;
	}

	public String getImg() {
		return img;
	}
}
