/*
 * Read-only enterprise listing with an id and title, content, image and telephone strings; the
 * telephone value can be passed to AppIntent.toTel.
 */
package com.ellaza.wzmd.app.bean;

public class EnterPriseBean {
	private int id;
	private String title;
	private String content;
	private String img;
	private String tel;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public String getTel() {
		return tel;
	}
}
