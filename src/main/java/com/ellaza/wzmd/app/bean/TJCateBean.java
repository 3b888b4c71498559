/*
 * Read-only category entry with a type id, a category title and id, and an image string.
 */
package com.ellaza.wzmd.app.bean;

public class TJCateBean {
	private int typeId;
	private String categoryTitle;
	private int categoryId;
	private String img;

	public int getTypeId() {
		return typeId;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getImg() {
		return img;
	}
}
