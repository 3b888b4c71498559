/*
 * Read-only comment record with author name, text, date string and a float score; it has no
 * setters.
 */
package com.ellaza.wzmd.app.bean;

public class CommentBean {
	private String name;
	private String content;
	private String date;
	private float score;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public float getScore() {
		return score;
	}
}
