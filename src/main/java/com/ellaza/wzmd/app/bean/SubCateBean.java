/*
 * Sub-category with an id, title, image and salaryId; id and title have setters, while image and
 * salaryId are read-only.
 */
package com.ellaza.wzmd.app.bean;

public class SubCateBean {
	private int id;
	private String ti;
	private String img;
	private int salaryId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTi() {
		return ti;
	}

	public void setTi(String ti) {
		this.ti = ti;
	}

	public String getImg() {
		return img;
	}

	public int getSalaryId() {
		return salaryId;
	}
}
