/*
 * Detail record with an author nickname, date, content and contact, praise and discuss counts, an
 * image list, a link, and a category title and id.
 */
package com.ellaza.wzmd.app.bean;

import java.util.ArrayList;
import java.util.List;

public class HotDetailBean {
	private String nicky;
	private String date;
	private String content;
	private String contact;
	private int praise;
	private int discuss;
	private String img;
	/**
	 * Starts empty, so the image list can be iterated even when no images were set.
	 */
	private List<ImgBean> items = new ArrayList<ImgBean>();
	private String link;
	private String categoryTitle;
	private int categoryId;

	public String getNicky() {
		return nicky;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getContact() {
		return contact;
	}

	public int getPraise() {
		return praise;
	}

	/**
	 * praise is the only field with a setter; every other value stays as it was first set.
	 */
	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getDiscuss() {
		return discuss;
	}

	public String getImg() {
		return img;
	}

	public List<ImgBean> getItems() {
		return items;
	}

	public String getLink() {
		return link;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public int getCategoryId() {
		return categoryId;
	}
}
