/*
 * Read-only ad record with two image strings, an inid, title, type, link and content strings, and
 * an int iscoll value.
 */
package com.ellaza.wzmd.app.bean;

public class FocusAdBean {
	private String img;
	private String img2;
	private int inid;
	private String ti;
	private String type;
	private String lnk;
	private String content;
	private String linkUrl;
	private int iscoll;

	public String getImg() {
		return img;
	}

	/**
	 * img is the only field with a setter, so it is the only value that can change after the
	 * object is built.
	 */
	public void setImg(String img) {
		this.img = img;
	}

	public String getImg2() {
		return img2;
	}

	public int getInid() {
		return inid;
	}

	public String getTi() {
		return ti;
	}

	public String getType() {
		return type;
	}

	public String getLnk() {
		return lnk;
	}

	public String getContent() {
		return content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public int getIscoll() {
		return iscoll;
	}
}
