/*
 * Read-only list item with an id, title, date and nickname, praise and comment counts, and an
 * image string. Nothing in the class changes these values.
 */
package com.ellaza.wzmd.app.bean;

public class HotBean {
	private int id;
	private String ti;
	private String date;
	private String nicky;
	private int praise;
	private int comment;
	private String img;

	public int getId() {
		return id;
	}

	public String getTi() {
		return ti;
	}

	public String getDate() {
		return date;
	}

	public String getNicky() {
		return nicky;
	}

	public int getPraise() {
		return praise;
	}

	public int getComment() {
		return comment;
	}

	public String getImg() {
		return img;
	}
}
