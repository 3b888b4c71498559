/*
 * Mutable pair of a title and a drawable resource id; GameListAdapter passes img2 to
 * setImageResource.
 */
package com.ellaza.wzmd.app.bean;

public class GameBean {
	private String ti;
	private int img2;

	public String getTi() {
		return ti;
	}

	public void setTi(String ti) {
		this.ti = ti;
	}

	public int getImg2() {
		return img2;
	}

	public void setImg2(int img2) {
		this.img2 = img2;
	}
}
