/*
 * Read-only comment record with user name, date, text and image strings plus the integers uid and
 * appraiseId, exposed only through getters.
 */
package com.ellaza.wzmd.app.bean;

public class HotCommentBean {
	private String user;
	private String date;
	private String comment;
	private String img;
	private int uid;
	private int appraiseId;

	public String getUser() {
		return user;
	}

	public String getDate() {
		return date;
	}

	public String getComment() {
		return comment;
	}

	public String getImg() {
		return img;
	}

	public int getUid() {
		return uid;
	}

	public int getAppraiseId() {
		return appraiseId;
	}
}
