/*
 * Read-only reward detail with telephone, image, title, time, instruction text, name and receive
 * code strings. No field has a setter, so every value stays as it was first set.
 */
package com.ellaza.wzmd.app.bean;

public class RewardDetailBean {
	private String tel;
	private String img;
	private String ti;
	private String time;
	private String instru;
	private String name;
	private String receiveCode;

	public String getTel() {
		return tel;
	}

	public String getImg() {
		return img;
	}

	public String getTi() {
		return ti;
	}

	public String getTime() {
		return time;
	}

	public String getInstru() {
		return instru;
	}

	public String getName() {
		return name;
	}

	public String getReceiveCode() {
		return receiveCode;
	}
}
