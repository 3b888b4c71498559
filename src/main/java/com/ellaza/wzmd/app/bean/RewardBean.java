/*
 * Read-only reward list entry with an id, title, time, status text and image string, each returned
 * as stored.
 */
package com.ellaza.wzmd.app.bean;

public class RewardBean {
	private int ID;
	private String ti;
	private String time;
	private String status;
	private String img;

	public int getID() {
		return ID;
	}

	public String getTi() {
		return ti;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getImg() {
		return img;
	}
}
