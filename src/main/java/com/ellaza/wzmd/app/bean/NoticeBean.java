/*
 * Read-only notice with an id, title, content and image, and two separate link strings, link and
 * linkUrl, each returned as stored.
 */
package com.ellaza.wzmd.app.bean;

public class NoticeBean {
	private int id;
	private String ti;
	private String content;
	private String img;
	private String link;
	private String linkUrl;

	public int getId() {
		return id;
	}

	public String getTi() {
		return ti;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
